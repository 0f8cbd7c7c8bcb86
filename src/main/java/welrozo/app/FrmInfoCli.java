/*
 * Shows one client's record from the local SQLite database, found by the code and delegation
 * passed in the intent. Numeric and code fields are turned into readable text, either by lookup
 * tables or by fixed mappings, and the client's message and delivery address are shown too.
 * onCreate opens one writable database handle and shares it with the gestor objects and the lookup
 * queries. It then reads preferences, the general record and the agent to decide which buttons to
 * show, and finally fills the views. The buttons open the class list or the web orders screen with
 * the client data, and the handle is closed in onDestroy.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.General;

public class FrmInfoCli extends Activity {
	/**
	 * oCli and oEntrega are set by rellenarTV and read later by the button handlers, so they are
	 * null if loading failed.
	 */
	private Cliente oCli;
	private Entrega oEntrega;
	private Agente oAgente;
	private General oGeneral;
	private GestorCliente gesCli;
	/**
	 * Opened by AbrirBD and closed in onDestroy; every gestor and lookup method queries through
	 * it.
	 */
	private SQLiteDatabase db = null;
	private GestorBD myBDAdapter = null;
	private GestorEntrega gestorENT;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private Button btSalir, btnVerClases, btWebPedidos;
	private TextView tvCod, tvDE, tvNomFis, tvNomCom, tvPers, tvCif,
			tvNum, tvDom, tvCodPos, tvPob, tvProv, tvTlf1, tvTlf2,
			tvdireccion, tvnumero, tvpoblacion, tvcodpos, tvprovincia,
			tvNomEnt, tvCanal, tvEstab, tvFide, tvTipolo, tvAgencia,
			tvTipo, tvSituacion, tvRegimen, tvTarifa, tvFormaP,
			tvDescuento, tvDescuentoMerc, tvMensa, tvHorario, tvFinanciacion;
	private LinearLayout lyMensa1, lyMensa2;
	/**
	 * Read from the "parametros" preferences, with defaults "" and false.
	 */
	private String pcShLicencia;
	private boolean plWebService = false;

	String pcResp;

	// Carga de XML y de formulario de cliente.
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.pantalla_infocli);
		tvCod = findViewById(R.id.textView2);
		tvDE = findViewById(R.id.textView4);
		tvNomFis = findViewById(R.id.textView6);
		tvNomCom = findViewById(R.id.textView8);
		tvPers = findViewById(R.id.textView10);
		tvCif = findViewById(R.id.textView12);
		tvNum = findViewById(R.id.textView14);
		tvDom = findViewById(R.id.textView15);
		tvCodPos = findViewById(R.id.textView17);
		tvPob = findViewById(R.id.textView19);
		tvProv = findViewById(R.id.textView21);
		tvTlf1 = findViewById(R.id.textView23);
		tvTlf2 = findViewById(R.id.textView25);
		tvHorario = findViewById(R.id.tvHora);

		tvdireccion = findViewById(R.id.actvRuta);
		tvnumero = findViewById(R.id.tvnumero);
		tvpoblacion = findViewById(R.id.tvpoblacion);
		tvcodpos = findViewById(R.id.tvcodpos);
		tvprovincia = findViewById(R.id.tvprovincia);
		tvNomEnt = findViewById(R.id.tvNombreEnt);

		tvCanal = findViewById(R.id.tvCanal);
		tvEstab = findViewById(R.id.tvEstab);
		tvFide = findViewById(R.id.tvFidelizacion);
		tvTipolo = findViewById(R.id.tvTipologia);
		tvAgencia = findViewById(R.id.tvAgencia);
		tvTipo = findViewById(R.id.tvTipo);
		tvSituacion = findViewById(R.id.tvSitu);
		tvRegimen = findViewById(R.id.tvRegi);
		tvTarifa = findViewById(R.id.tvTarifa);
		tvFormaP = findViewById(R.id.tvFP);
		tvDescuento = findViewById(R.id.tvdescuento);
		tvDescuentoMerc = findViewById(R.id.tvdescuentomerc);

		tvFinanciacion = findViewById(R.id.tvFinanciacion);

		lyMensa1 = findViewById(R.id.lyMensa1);
		lyMensa2 = findViewById(R.id.lyMensa2);
		tvMensa = findViewById(R.id.tvMensa);

		// acceso a botón de WebPedidos
		btWebPedidos = findViewById(R.id.btnWebPedidos);
		btWebPedidos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(
						getApplicationContext(),
						FrmWebPedidos.class);

				Bundle b = new Bundle();

				// Client and delivery address go as Serializable extras and may be null if loading
				// failed.
				b.putString("licencia", pcShLicencia);
				b.putSerializable("cliente", oCli);
				b.putSerializable("dirEntrega", oEntrega);
				i.putExtras(b);

				startActivity(i);

			}
		});

		//acceso a botón de Ver Clases
		btnVerClases = findViewById(R.id.btnVerClases);
		btnVerClases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(
						getApplicationContext(),
						FrmClasesCli.class);

				Bundle b = new Bundle();

				// With no client loaded, the click does nothing.
				if (oCli == null)
					return;
				b.putString("codigo", oCli.getCodigo());
				b.putInt("delegacion", oCli.getDE());
				i.putExtras(b);

				startActivity(i);
			}
		});

		//acceso a botón para Salir de la pantalla
		btSalir = findViewById(R.id.btnSalir);
		btSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The order matters: the gestores need the open db, CargaAgente uses oGeneral set by
		// CargaGenerales, and the flags read below come from leeParametros.
		if (AbrirBD()) {
			CargaGestores();
			leeParametros();
			CargaGenerales();
			CargaAgente();

			if (plWebService) {
				// The class button is shown only when the agent's cVarWS has "1" at zero-based
				// index 21, i.e. its 22nd character.
				if (oAgente != null && oAgente.getcVarWS().substring(21, 22).trim().equals("1"))
					btnVerClases.setVisibility(View.VISIBLE);
				else
					btnVerClases.setVisibility(View.GONE);

				// The web orders button is shown only for the licence value "CML".
				if (pcShLicencia.equals("CML"))
					btWebPedidos.setVisibility(View.VISIBLE);
				else
					btWebPedidos.setVisibility(View.GONE);
			} else {
				btnVerClases.setVisibility(View.GONE);
				btWebPedidos.setVisibility(View.GONE);
			}
		} else {
			Aviso("No existe BD");
		}

		// This also runs when the database did not open. In that case gesCli is null, leeCliente
		// shows a toast, and rellenarTV then shows its own notice dialog.
		rellenarTV();
	}

	private void rellenarTV() {
		String cCodigo, cMensa;
		Bundle bolsa = null;
		Integer iDE;

		try {
			bolsa = getIntent().getExtras();
			cCodigo = bolsa.getString("CODIGO");
			// getInt gives 0 when "DE" is missing.
			iDE = bolsa.getInt("DE");

			// The boolean result is ignored. If no client is found, oCli is null, the next line
			// throws, and the catch at the end shows the notice with the fields left unfilled.
			leeCliente(cCodigo, String.valueOf(iDE));

			tvCod.setText(oCli.getCodigo().trim());
			// Pads the delegation to three digits, e.g. 7 gives "007".
			tvDE.setText(String.format(Locale.getDefault(),"%03d",
					oCli.getDE()));
			tvNomFis.setText(oCli.getNomFis());
			tvNomCom.setText(oCli.getNomCom());
			tvPers.setText(oCli.getPersona());
			tvCif.setText(oCli.getCif());
			tvNum.setText(oCli.getNumero());
			tvDom.setText(oCli.getDomicilio());
			tvCodPos.setText(oCli.getCodPos());
			tvPob.setText(oCli.getPoblacion());
			tvProv.setText(oCli.getProvincia());
			tvTlf1.setText(oCli.getTelefono1());
			tvTlf2.setText(oCli.getTelefono2());

			tvCanal.setText(Canal(oCli.getCanal()));
			tvEstab.setText(Establecimiento(oCli.getEstab()));
			tvFide.setText(Fidelizacion(oCli.getFideliza()));
			tvTipolo.setText(Tipologia(oCli.getTipologia()));
			tvAgencia.setText(Agencia(oCli.getAgencia()));
			tvTipo.setText(TipoCli(oCli.getTipoCli()));
			tvSituacion.setText(Situacion(oCli.getSiTu()));
			tvRegimen.setText(Regimen(oCli.getRegimen()));
			tvTarifa.setText(Integer.toString(oCli.getTarifa()));
			tvFormaP.setText(FormaP(oCli.getForPag()));

			tvDescuento.setText(Float.toString(oCli.getDto()));
			tvDescuentoMerc.setText(Float.toString(oCli.getdCliDtoMer()));

			tvHorario.setText(Horario(oCli.getcMAper(),
					oCli.getcMCier(), oCli.getcTAper(),
					oCli.getcTCier()));

			cMensa = TieneMensa(oCli.getCodigo(),(oCli.getDE()));
			// With an empty message, both message rows are hidden instead of showing a blank.
			if (!cMensa.trim().equals("")) {
				tvMensa.setText(cMensa);
			}
			else {
				lyMensa1.setVisibility(View.GONE);
				lyMensa2.setVisibility(View.GONE);
			}

			// direccion de entrega del cliente

			oEntrega = gestorENT.lee(
					oCli.getCodigo(),
					String.valueOf(oCli
							.getDE()));
			// With no delivery address, all its fields are cleared.
			if (oEntrega != null) {
				tvdireccion.setText(oEntrega.getSigla()
						+ "/" + oEntrega.getDomicilio());
				tvnumero.setText(oEntrega.getNumero());
				tvpoblacion.setText(oEntrega.getPobla());
				tvcodpos.setText(oEntrega.getCodPos());
				tvprovincia.setText(oEntrega.getProvincia());
				tvNomEnt.setText(oEntrega.getNombre());
			} else {
				tvdireccion.setText("");
				tvnumero.setText("");
				tvpoblacion.setText("");
				tvcodpos.setText("");
				tvprovincia.setText("");
				tvNomEnt.setText("");
			}
		} catch (Exception e) {
			Aviso("No existe Base de Datos");
		}
	}

	/**
	 * Looks up the message by client code (a bound argument) and by delegation (formatted into the
	 * SQL). If several rows match, the loop keeps the last one; with none it returns "". The
	 * database is reopened first if the handle is null or closed.
	 */
	private String TieneMensa(String cCli, int iDE) {
		String cRes = "";
		if (db == null)
			AbrirBD();
		else if (!db.isOpen())
			AbrirBD();
		String cQuery = "SELECT fcMensaje FROM Mensajes WHERE Mensajes.fcMenCodigo = ?" +
				" AND Mensajes.fiMenDirecc = " +
				String.format(Locale.getDefault(), "%d", iDE);
		Cursor cursor = db.rawQuery(cQuery, new String[]{String.valueOf(cCli)});
		try {
			if (cursor.moveToFirst()) {
				do {
					cRes = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
		return cRes;
	}

	/**
	 * Returns true only when a client was found; an exception shows a toast and returns false.
	 */
	private boolean leeCliente(String cCodigo, String cDE) {
		try {
			oCli = gesCli.leeCliente(cCodigo,
					cDE);
			return oCli != null;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	// open the database para todos los gestores
	public boolean AbrirBD() {
		// Each call builds a new helper and replaces db; any failure to open shows the message and
		// returns false.
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes only an open handle, so a failed open does not throw here.
		if (db != null && db.isOpen())
			db.close();
		super.onDestroy();
	}

	/**
	 * All four share db, so this must run after a successful AbrirBD.
	 */
	private void CargaGestores() {
		// llama al gestor del cliente
		gesCli = new GestorCliente(db);
		gestorENT = new GestorEntrega(db);
		gestorAGE = new GestorAgente(db);
		gestorGEN = new GestorGeneral(db);
	}

	/**
	 * The dialog cannot be dismissed with back; only its single button closes it.
	 */
	public void Aviso(String cMensaje) {
		// mensaje de aviso
		pcResp = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Norvalia)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						pcResp = "";
						dialog.cancel();
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns the first matching row's text, or "" when no row matches or the query fails (the
	 * toast is prefixed with the method name). Establecimiento, Agencia, Fidelizacion, Regimen and
	 * FormaP work the same way on their own tables.
	 */
	private String Canal(int iCanal) {
		String cRes = "", cQuery;
		Cursor c;
		try {
			cQuery = "SELECT fcCanDenominacion FROM CANAL WHERE fiCanCanal = "
					+ iCanal;
			c = db.rawQuery(cQuery, null);
			if (c.moveToFirst())
				cRes = c.getString(0);
			c.close();
		} catch (Exception e) {
			Toast.makeText(this, "Canal() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return cRes;
	}

	private String Establecimiento(int iEstab) {
		String cRes = "", cQuery;
		Cursor c;
		try {
			cQuery = "SELECT fcEstNombre FROM ESTAB WHERE fiEstCod = "
					+ iEstab;
			c = db.rawQuery(cQuery, null);
			if (c.moveToFirst())
				cRes = c.getString(0);
			c.close();
		} catch (Exception e) {
			Toast.makeText(this,
					"Establecimiento() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return cRes;
	}

	private String Agencia(int iAgencia) {
		String cRes = "", cQuery;
		Cursor c;
		try {
			cQuery = "SELECT fcAgTDenominacion FROM AGENCIAS WHERE fiAgTAgencia = "
					+ iAgencia;
			c = db.rawQuery(cQuery, null);
			if (c.moveToFirst())
				cRes = c.getString(0);
			c.close();
		} catch (Exception e) {
			Toast.makeText(this, "Agencia() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			cRes = "";
		}
		return cRes;
	}

	private String Fidelizacion(int iFide) {
		String cRes = "", cQuery;
		Cursor c;
		try {
			cQuery = "SELECT fcFidDenominacion FROM FIDE WHERE fiFidFidelizacion = "
					+ iFide;
			c = db.rawQuery(cQuery, null);
			if (c.moveToFirst())
				cRes = c.getString(0);
			c.close();
		} catch (Exception e) {
			Toast.makeText(this,
					"Fidelizacion() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			cRes = "";
		}
		return cRes;
	}

	private String Tipologia(String cTipolo) {
		String cRes = "", cQuery;
		Cursor c;
		try {
			// The column is trimmed, so stored codes padded with spaces still match; the code is
			// passed as a bound argument.
			cQuery = "SELECT fcTipDenominacion FROM TIPOLOGIA WHERE trim(fcTipTipologia) = ?";
			c = db.rawQuery(cQuery, new String[]{String.valueOf(cTipolo)});
			if (c.moveToFirst())
				cRes = c.getString(0);
			c.close();
		} catch (Exception e) {
			Toast.makeText(this, "Tipologia() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return cRes;
	}

	/**
	 * Codes 1 to 9 map to fixed labels; any other value, including 0, gives "".
	 */
	private String TipoCli(int iTipo) {
		String cRes = "";
		if (iTipo == 1)
			cRes = "Persona fisica";
		else if (iTipo == 2)
			cRes = "Sociedad";
		else if (iTipo == 3)
			cRes = "Entidad publica";
		else if (iTipo == 4)
			cRes = "Comodin";
		else if (iTipo == 5)
			cRes = "Potencia";
		else if (iTipo == 6)
			cRes = "Extranjero";
		else if (iTipo == 7)
			cRes = "Intracomunitario";
		else if (iTipo == 8)
			cRes = "Empresa de leasing";
		else if (iTipo == 9)
			cRes = "Detall";

		return cRes;
	}

	private String Situacion(String cSitu) {
		String cRes = "";
		try {
			// Compares the trimmed code; any other value gives "", and a null code throws, which
			// shows a toast and also gives "".
			if (cSitu.trim().equals("1"))
				cRes = "Activo";
			else if (cSitu.trim().equals("2"))
				cRes = "Baja";
			else if (cSitu.trim().equals("0"))
				cRes = "Inactivo";
		} catch (Exception e) {
			Toast.makeText(this, "Situacion() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return cRes;
	}

	private String Regimen(int iRegimen) {
		String cRes = "", cQuery;
		Cursor c;
		try {
			cQuery = "SELECT fcRegTex FROM REGIMEN WHERE fiRegCod = "
					+ iRegimen;
			c = db.rawQuery(cQuery, null);
			if (c.moveToFirst())
				cRes = c.getString(0);
			c.close();
		} catch (Exception e) {
			Toast.makeText(this, "Regimen() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return cRes;
	}

	private String FormaP(int iFormap) {
		String cRes = "", cQuery;
		Cursor c;
		try {
			cQuery = "SELECT fcFopNombre FROM FORPAGO WHERE fiFopCodigo = "
					+ iFormap;
			c = db.rawQuery(cQuery, null);
			if (c.moveToFirst())
				cRes = c.getString(0);
			c.close();
		} catch (Exception e) {
			Toast.makeText(this, "FormaP() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return cRes;
	}

	/**
	 * Each time is "HHMM", e.g. "0930" and "1400" give "(09:30 - 14:00) / ". A half whose two
	 * times are both "00" or empty is left out.
	 */
	private String Horario(String cMAper, String cMCier, String cTAper,
			String cTCier) {
		String cRes = "";
		String cManana = "", cTarde = "";
		try {
			// Skips everything when all four times are "00" or all four are empty.
			if ((!cMAper.trim().equals("00") || !cMCier.trim().equals("00") || !cTAper.trim().equals("00") || !cTCier.trim().equals("00"))
					&& (!cMAper.trim().equals("") || !cMCier.trim().equals("") || !cTAper.trim().equals("") || !cTCier.trim().equals(""))) {
				if ((cMAper.trim().equals("00") || cMAper.trim().equals("")) && (cMCier.trim().equals("00") || cMCier.trim().equals("")))
					cManana = "";
				else
					cManana = "(" + cMAper.substring(0, 2) + ":"
							+ cMAper.substring(2, 4) + " - "
							+ cMCier.substring(0, 2) + ":"
							+ cMCier.substring(2, 4) + ") / ";
				if ((cTAper.trim().equals("00") || cTAper.trim().equals("")) && (cTCier.trim().equals("00") || cTCier.trim().equals("")))
					cTarde = "";
				else
					cTarde = "(" + cTAper.substring(0, 2) + ":"
							+ cTAper.substring(2, 4) + " - "
							+ cTCier.substring(0, 2) + ":"
							+ cTCier.substring(2, 4) + ")";
			}
			cRes = cManana + cTarde;
		} catch (Exception e) {
			// On any exception the assignment above is skipped, so "" is returned.
			;
		}
		return cRes;
	}

	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
		plWebService = prefe.getBoolean("tieneWS", false);
	}

	private boolean CargaGenerales() {
		// Carga los general
		try {
			// Returns true even when leeGeneral gives null; CargaAgente then throws on oGeneral,
			// shows a toast and returns false.
			oGeneral = gestorGEN.leeGeneral();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}
	private boolean CargaAgente() {
		// Carga el agente
		try {
			// The agent to read is taken from the general record, so CargaGenerales must run
			// first.
			oAgente = gestorAGE
					.leeAgente(oGeneral
							.getAge());
			return oAgente != null;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}
}
