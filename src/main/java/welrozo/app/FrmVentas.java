/*
 * The client chosen by any route goes through Selecciona. Selecciona reads the client from the
 * local database, shows it, and records it as the entry in GENERAL. When the preferences enable
 * the web service, it also starts asynchronous calls that check for an existing Pep survey and
 * refresh the client's pending collections in Pcob. The overdue collections are then listed. The
 * host learns the DOS mark, the route and the request to move on through llamadasActivity. The
 * database opened in onCreateView is closed in onDestroyView.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.ksoap2.serialization.SoapObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.WeService.WSEnvioPCobro;
import welrozo.WeService.WSExisteEncuestaPep;
import welrozo.WeService.WSLeePlanCliente;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PenCobro;
import welrozo.uti.DialogoInci;

/**
 * Page 1 of FrmVPVentas: the client to sell to. It comes from the rutero (RecibeRutero), is typed,
 * looked up in FrmConsuCli or created in FrmNuevoCli. The choice is kept in GENERAL (YaCli/YaDE)
 * for the client page, which the host loads when the user moves on. Moving on to the next client
 * first asks the visit's incident (DialogoInci).
 */
public class FrmVentas extends Fragment implements WSExisteEncuestaPep.AsyncResponse, DialogoInci.onSubmitListener {

	/** Set by FrmEncuestaPep once the client's PepsiCo survey is saved; cleared on a new client. */
	public static boolean plExistePep = false;
	/**
	 * Static so that the static onBackPressed can reach the host; each onAttach overwrites it with
	 * the activity just attached.
	 */
	private static Activity poActividad;

	/**
	 * Request codes that tell the lookup result from the new-client result in onActivityResult.
	 */
	private static final int piRConsuCli = 1;
	private static final int piRNuevoCli = 2;

	/**
	 * Set in onAttach, which throws if the host does not implement the interface.
	 */
	llamadasActivity mllamar;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private General oGeneral;
	private Cliente oCliente;
	private EditText etCliente, etDE;
	private TextView tvNomFis, tvNomCom, tvDomicilio, tvRuta;
	private CheckBox chkDos;
	/**
	 * Route and order of the rutero stop; they are reset to 0 for any client not taken from the
	 * rutero, so tvRuta is blank and the incident is audited with route 0.
	 */
	private int piRuta = 0, piOrden = 0;

	public interface llamadasActivity {
		void MandaMarcaVentas2(boolean lDos);
		void MandaRuta(int iRuta);
		void Siguiente();
	}

	public static FrmVentas newInstance() {
		return new FrmVentas();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (!(activity instanceof llamadasActivity)) {
			throw new RuntimeException(activity.toString() + " se debe implementar llamadasActivity");
		}
		mllamar = (llamadasActivity) activity;
		poActividad = (Activity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pantalla_ventas, container, false);
		etCliente = view.findViewById(R.id.etCliente);
		etDE = view.findViewById(R.id.etDE);
		tvNomFis = view.findViewById(R.id.tvNomFis);
		tvNomCom = view.findViewById(R.id.tvNomCom);
		tvDomicilio = view.findViewById(R.id.tvDomicilio);
		tvRuta = view.findViewById(R.id.tvRuta);
		chkDos = view.findViewById(R.id.chkDos);
		ImageButton btnBuscar = view.findViewById(R.id.btnbuscar);
		Button btnNuevoCli = view.findViewById(R.id.btnNuevoCli);
		Button btnSiguiente = view.findViewById(R.id.btnSiguiente);

		// Shared by both fields; reacts to the IME done action or a hardware Enter key-down. A
		// blank client code is ignored, but the key is still consumed.
		TextView.OnEditorActionListener enter = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (!etCliente.getText().toString().trim().equals("")) {
						piRuta = 0;
						piOrden = 0;
						Selecciona(etCliente.getText().toString(), MdShared.StringToInteger(etDE.getText().toString()), false);
					}
					return true;
				}
				return false;
			}
		};
		etCliente.setOnEditorActionListener(enter);
		etDE.setOnEditorActionListener(enter);

		// The typed code goes along as the lookup's starting text; the chosen client comes back
		// under piRConsuCli.
		btnBuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), FrmConsuCli.class);
				i.putExtra("Cliente", etCliente.getText().toString().trim());
				startActivityForResult(i, piRConsuCli);
			}
		});
		btnNuevoCli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), FrmNuevoCli.class);
				i.putExtra("nomf", "");
				// The client shown is the one a fiscal change (motive 997) replaces; none replaced yet.
				i.putExtra("codigoBaja", "");
				// The shown client's code and DE are sent only when one is shown; otherwise those
				// extras are absent.
				if (oCliente != null) {
					i.putExtra("codigo", oCliente.getCodigo());
					i.putExtra("de", oCliente.getDE());
				}
				startActivityForResult(i, piRNuevoCli);
			}
		});
		// With no client shown, the incident dialog is skipped; otherwise the dialog's answer
		// arrives in setOnFINSubmitListener, which does the move.
		btnSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (oCliente == null) {
					Siguiente();
					return;
				}
				DialogoInci dInci = new DialogoInci();
				dInci.db = db;
				dInci.pcCli = oCliente.getCodigo();
				dInci.piDE = oCliente.getDE();
				dInci.mListener = FrmVentas.this;
				dInci.show(getParentFragmentManager(), "");
			}
		});
		// Every change of the check goes to the host, including the ones made in code by PintaDOS
		// and RecibeRutero.
		chkDos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean lDos) {
				mllamar.MandaMarcaVentas2(lDos);
			}
		});

		// If the database cannot be opened, db stays null and oGeneral is not read.
		if (AbrirBD()) {
			try {
				oGeneral = new GestorGeneral(db).leeGeneral();
				// The DOS mark is offered only when the company manages DOS documents.
				if (oGeneral == null || oGeneral.getGesDOS().trim().equals("0")) {
					chkDos.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		return view;
	}

	/**
	 * The GENERAL entry is reset to no client before the fields are cleared and the host moves on.
	 */
	private void Siguiente() {
		new GestorGeneral(db).GrabaTipoEntrada("0", "0", "0", "", 0);
		Limpia();
		mllamar.Siguiente();
	}

	/** The visit's incident: kept in AUDITORIA and marked on the client's rutero stops (flag 2). */
	@Override
	public void setOnFINSubmitListener(String respu, String sInci, String cInciText) {
		// Any answer but "Y" keeps the current client; code "000" writes nothing but still moves
		// on.
		if (!respu.equals("Y")) return;
		try {
			if (!sInci.equals("000")) {
				new GestorAuditoria(db).Graba(MdShared.StringToInteger(sInci), oCliente.getCodigo(), oCliente.getDE(),
						piRuta, piOrden, "", "", 0, 0, 0, oGeneral.getAge(), 0, cInciText);
				// Replaces only the third character of fcOrdSwVis with '1', keeping the rest; for
				// example "00000" becomes "00100". This applies to every ORDRUT row of this client
				// and DE.
				db.execSQL("UPDATE ORDRUT SET fcOrdSwVis = SUBSTR(fcOrdSwVis, 1, 2) || '1' || SUBSTR(fcOrdSwVis, 4)"
						+ " WHERE fcOrdCli = ? AND fiOrdDE = ?", new Object[]{oCliente.getCodigo(), oCliente.getDE()});
			}
			Siguiente();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the connection opened by AbrirBD, and the helper after it.
		if (db != null) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
	}

	/** Marks or clears the DOS check after the host restores it (page 1 selected again). */
	public void PintaDOS(boolean lDos) {
		// Only a different value is set, so the change listener reports to the host only on a real
		// change.
		if (chkDos != null && chkDos.isChecked() != lDos) {
			chkDos.setChecked(lDos);
		}
	}

	/** The client chosen in the rutero; the rutero already stored it as the entry in GENERAL. */
	public void RecibeRutero(String cCli, int iDE, int iRuta, int iOrden, boolean lRutero) {
		// Stored before Selecciona, so the route label and MandaRuta already see this stop.
		piRuta = iRuta;
		piOrden = iOrden;
		etCliente.setText(cCli.trim());
		etDE.setText(String.format(Locale.getDefault(), "%d", iDE));
		// Clearing the check also reports false to the host through the check's listener.
		if (chkDos.isChecked()) chkDos.setChecked(false);
		// Passing lRutero keeps Selecciona from overwriting the entry the rutero already wrote.
		Selecciona(cCli, iDE, lRutero);
	}

	/** The back key of the sales workspace: clears the client entry and closes the workspace. */
	public static void onBackPressed() {
		// Nothing is done until a fragment has attached an activity.
		if (poActividad == null) return;
		try {
			// Opens its own connection, because a static method cannot use the fragment's db.
			GestorBD oBD = new GestorBD(poActividad);
			SQLiteDatabase dbLoc = oBD.getWritableDatabase();
			new GestorGeneral(dbLoc).GrabaTipoEntrada("0", "0", "0", "", 0);
			dbLoc.close();
			oBD.close();
		} catch (Exception e) {
			Toast.makeText(poActividad, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		// The activity is closed even when writing the reset entry failed.
		poActividad.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if (resultCode != Activity.RESULT_OK || data == null) return;
		if (requestCode == piRConsuCli) {
			piRuta = 0;
			piOrden = 0;
			etCliente.setText(data.getStringExtra("codigo").trim());
			// DE defaults to 0 when the lookup sends none.
			etDE.setText(String.format(Locale.getDefault(), "%d", data.getIntExtra("DE", 0)));
			Selecciona(data.getStringExtra("codigo"), data.getIntExtra("DE", 0), false);
		}
		if (requestCode == piRNuevoCli) {
			piRuta = 0;
			piOrden = 0;
			// Two outcomes: a client created online is selected like a typed one, while a local
			// new client gets no code.
			if (data.getBooleanExtra("ONLINECLI", false)) {
				// Created on the server and already downloaded into CLIENTES.
				String cCod = data.getStringExtra("ONLINECLICOD");
				etCliente.setText(cCod.trim());
				etDE.setText("0");
				Selecciona(cCod, 0, false);
			} else {
				// Kept in NUEVOCLI until the back office gives it a code.
				new GestorGeneral(db).GrabaTipoEntrada("0", "0", "0", "NUEVO CLIE", 0);
				// Limpia nulls oCliente, so the names set below are shown with no client object,
				// and Siguiente skips the incident dialog.
				Limpia();
				tvNomFis.setText(data.getStringExtra("nomf"));
				tvNomCom.setText(data.getStringExtra("nomc"));
				tvDomicilio.setText("NUEVO CLIENTE");
			}
		}
	}

	/**
	 * Reads the client (not deregistered) and shows it. A client not coming from the rutero is
	 * stored as a manual entry in GENERAL.
	 */
	private boolean Selecciona(String cCli, int iDE, boolean lRutero) {
		try {
			// The DE is padded to three digits, so 5 is looked up as "005".
			oCliente = new GestorCliente(db).leeCliente(cCli, String.format(Locale.getDefault(), "%03d", iDE));
			// A client that is not found also resets the GENERAL entry and the screen, so no
			// earlier client stays selected.
			if (oCliente == null) {
				new GestorGeneral(db).GrabaTipoEntrada("0", "0", "0", "", 0);
				Limpia();
				Aviso("Cliente " + cCli.trim() + "/" + iDE + " inexistente o de baja");
				return false;
			}
			// Cleared before the asynchronous check, which may set it again later.
			plExistePep = false;
			// A manual entry is written with "1" as its second value and the client's code and DE.
			if (!lRutero) {
				new GestorGeneral(db).GrabaTipoEntrada("0", "1", "0", oCliente.getCodigo(), oCliente.getDE());
			}
			tvNomFis.setText(oCliente.getNomFis());
			tvNomCom.setText(oCliente.getNomCom());
			// The trim drops spaces when the prefix or number is empty, before the " - " and the
			// town are added.
			tvDomicilio.setText((oCliente.getSigla() + " " + oCliente.getDomicilio() + " " + oCliente.getNumero()).trim()
					+ " - " + oCliente.getPoblacion().trim());
			tvRuta.setText(piRuta == 0 ? "" : "Ruta " + piRuta + "  Orden " + piOrden);
			// The host is told the route even when it is 0.
			mllamar.MandaRuta(piRuta);
			SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
			if (prefe.getBoolean("tieneWS", false)) {
				// Host, port and service path come from the preferences, with "/wsa/wsa1" when
				// nombreWS is not set; FrmVentas2 builds the same URL.
				String cURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "")
						+ prefe.getString("nombreWS", "/wsa/wsa1");
				int iEmp = MdShared.StringToInteger(prefe.getString("empresa", "0"));
				int iDel = MdShared.StringToInteger(prefe.getString("delegacion", "0"));
				// The callbacks run later, so they use this final copy rather than oCliente, which
				// may by then be another client or null.
				final Cliente oCli = oCliente;
				// The survey is asked under the plan's channel (BAR 1, NOBAR 2, RETAI 3) and segment, as
				// FrmEncuestaPep saves it.
				WSLeePlanCliente wsPlan = new WSLeePlanCliente(cURL, getActivity(), iEmp, iDel, oCli.getCodigo(), oCli.getDE(),
						prefe.getString("licencia", ""));
				wsPlan.respuestaWS = new WSLeePlanCliente.AsyncResponse() {
					@Override
					public void FinalCorrectoLeePlanCli(SoapObject tmpCli, SoapObject tmpSku, String pcPepsiconnect,
							String pcFechaPedPep, String pcFechaPed, String pcClusterF, String pcClusterB, String pcSegmento,
							String pcResp1, String pcResp2, String pcResp3, String pcClase, SoapObject tmpClusterF,
							SoapObject tmpClusterB, boolean plContado) {
						// Any other class sends an empty channel to the survey check.
						String cCanal = pcClase.equalsIgnoreCase("BAR") ? "1" : pcClase.equalsIgnoreCase("NOBAR") ? "2"
								: pcClase.equalsIgnoreCase("RETAI") ? "3" : "";
						WSExisteEncuestaPep wsPep = new WSExisteEncuestaPep(cURL, getActivity(), iEmp, iDel, cCanal,
								pcSegmento, oCli.getCodigo(), oCli.getDE());
						wsPep.respuestaWS = FrmVentas.this;
						wsPep.execute();
					}

					@Override
					public void FinalErrorLeePlanCli(String cError) {
						// If the plan cannot be read, the survey check is not run and the error is
						// shown as a toast.
						FinalErrorExisteEncuestaPep(cError);
					}
				};
				// The collections call starts without waiting for the plan call, so their
				// callbacks may arrive in either order.
				wsPlan.execute();
				WSEnvioPCobro wsCob = new WSEnvioPCobro(cURL, getActivity(), iEmp, iDel, oCli.getCodigo(), "");
				wsCob.respuestaWS = new WSEnvioPCobro.AsyncResponse() {
					@Override
					public void FinalCorrectoRecibirPendCob(SoapObject sopcobro, String cResultado) {
						try {
							// Overdue collections are listed even when saving the server's
							// collections failed, from whatever Pcob then holds.
							GrabaPendCob(oCli, sopcobro);
						} catch (Exception e) {
							Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
						Vencidos(oCli);
					}

					@Override
					public void FinalErrorRecibirPendCob(String cResultado) {
						Vencidos(oCli);
					}
				};
				wsCob.execute();
			} else {
				// Without the web service, only the collections already stored locally are
				// checked.
				Vencidos(oCliente);
			}
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	@Override
	public void FinalCorrectoExisteEncuestaPep(boolean lExiste) {
		// The answer goes to the shared static flag that other screens read.
		plExistePep = lExiste;
	}

	@Override
	public void FinalErrorExisteEncuestaPep(String pcError) {
		Toast.makeText(getActivity(), pcError, Toast.LENGTH_LONG).show();
	}

	/** The client's pending collections in Pcob are replaced by the server's (tmpCob, due date dd/MM/yyyy). */
	private void GrabaPendCob(Cliente oCli, SoapObject tmpCob) {
		// Deletes every row with this client code, whatever the DE, before reinserting. A null
		// result leaves the client with no pending collections.
		db.execSQL("DELETE FROM Pcob WHERE fcPcoCod = ?", new Object[]{oCli.getCodigo()});
		for (int i = 0; tmpCob != null && i < tmpCob.getPropertyCount(); i++) {
			SoapObject r = (SoapObject) tmpCob.getProperty(i);
			// The due date comes as dd/MM/yyyy; the insert stores characters 6-10, 3-5 and 0-2 as
			// yyyyMMdd, so the text compares in date order.
			String cFeV = r.getProperty("tmpcFeV").toString().trim();
			float dPen = MdShared.StringToFloat(r.getProperty("tmpdPen").toString());
			// The outstanding amount fills both fdPcoDeb and fdPcoDocImp, and fdPcoHab starts at
			// 0.
			db.execSQL("INSERT INTO Pcob (fcPcoCod, fiPcoDE, fiPcoAge, fcPcoDocum, fiPcoEje, fcPcoSer, fiPcoCen, fiPcoTer,"
					+ " fdPcoNum, fiPcoVto, fcPcoFeV, fdPcoDeb, fdPcoDocImp, fdPcoHab, fcPcoDOS, fcPcoFea, fcPcoForm,"
					+ " fcPcoRes, fcPcoTip, fiPcoNumDevo) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,0,'0','','','','',0)",
					new Object[]{oCli.getCodigo(), oCli.getDE(), oGeneral.getAge(), r.getProperty("tmpcDocum").toString().trim(),
							MdShared.StringToInteger(r.getProperty("tmpiEje").toString()), r.getProperty("tmpcSer").toString().trim(),
							MdShared.StringToInteger(r.getProperty("tmpiCen").toString()),
							MdShared.StringToInteger(r.getProperty("tmpiTer").toString()),
							MdShared.StringToFloat(r.getProperty("tmpdNum").toString()),
							MdShared.StringToInteger(r.getProperty("tmpiVto").toString()),
							cFeV.substring(6, 10) + cFeV.substring(3, 5) + cFeV.substring(0, 2), dPen, dPen});
		}
	}

	/** The client's pending collections already due (fcPcoFeV yyyyMMdd before today) are shown in FrmListaPcob. */
	private void Vencidos(Cliente oCli) {
		try {
			// Today is written in the same yyyyMMdd text form as fcPcoFeV, so the query can
			// compare them as strings.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String cHoy = sdf.format(new Date());
			ArrayList<PenCobro> arrPcob = new ArrayList<PenCobro>();
			// Only dates strictly before today are selected, so a collection due today is not
			// listed.
			Cursor c = db.rawQuery("SELECT rowid, fcPcoDocum, fcPcoFeV FROM Pcob WHERE fcPcoCod = ? AND fcPcoFeV < ?"
					+ " ORDER BY fcPcoFeV", new String[]{oCli.getCodigo(), cHoy});
			while (c.moveToNext()) {
				String cFeV = c.getString(2);
				// Days overdue are the millisecond difference over 86400000, rounded. The rounding
				// absorbs a daylight-saving hour, so a 23-hour gap still counts as 1 day.
				int iDias = Math.round((sdf.parse(cHoy).getTime() - sdf.parse(cFeV).getTime()) / 86400000f);
				// Each row keeps its rowid, document, due date as dd/MM/yyyy and its days overdue.
				arrPcob.add(new PenCobro(c.getInt(0), c.getString(1).trim(),
						cFeV.substring(6, 8) + "/" + cFeV.substring(4, 6) + "/" + cFeV.substring(0, 4), iDias));
			}
			c.close();
			// The list screen opens only when at least one collection is overdue.
			if (!arrPcob.isEmpty()) {
				startActivity(new Intent(getActivity(), FrmListaPcob.class).putExtra("arrapcob", arrPcob));
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Also nulls oCliente, so moving on afterwards skips the incident dialog.
	 */
	private void Limpia() {
		oCliente = null;
		etCliente.setText("");
		etDE.setText("");
		tvNomFis.setText("");
		tvNomCom.setText("");
		tvDomicilio.setText("");
		tvRuta.setText("");
		etCliente.requestFocus();
	}

	/**
	 * Both objects are kept in fields so that onDestroyView can close them.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void Aviso(String cMensaje) {
		new AlertDialog.Builder(getActivity()).setTitle("Ventas").setMessage(cMensaje)
				.setNeutralButton("Aceptar", null).show();
	}
}
