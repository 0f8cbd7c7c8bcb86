/*
 * Shows the agent's route sheet as an expandable list in which each group is a route read from
 * RUTAS and each child is a client visit read from ORDRUT joined to CLIENTES. onCreateView opens
 * the database, builds the Gestor helpers on the same handle, reads the GENERAL row and the agent,
 * fills the spinners, wires the listeners and calls PantaINI, which builds lista_rutas through
 * CargaRutero and binds it through Dibuja. The sort spinner, filter spinner and route spinner each
 * rebuild the list, but only when the flags plINIPintado and plRuteroCargado allow it, so a redraw
 * that has just happened is not repeated. In daily mode (plVisDiaria), rows are chosen by the
 * weekday in piDiaSem instead of by route. Tapping a client records the entry and hands the client
 * to the host activity through PasaParam. A long press asks a yes/no question through
 * DialogoAviso, which blocks, to store the next visit or to open the route map.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import welrozo.adapters.AdaptadorRuta;
import welrozo.adapters.IncilinAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorOrdRutas;
import welrozo.beans.Agente;
import welrozo.beans.Combo;
import welrozo.beans.Entrega;
import welrozo.beans.General;
import welrozo.beans.OrdRutas;
import welrozo.beans.Rutas;

public class FrmRutero extends Fragment {

	private Button btnSalir;
	private Button btnBuscar;
	/**
	 * Position of the one expanded group, or -1 when none is open; the expand listener collapses
	 * the previous group before it records the new one.
	 */
	private int piVista = -1;
	/**
	 * Group of the client last tapped, or -1; together with piPosCli and piVista it decides
	 * whether the exit button leaves or only collapses.
	 */
	private int piPosRuta = -1;
	/**
	 * Child position of the client last tapped, or -1 after the exit button clears the selection.
	 */
	private int piPosCli = -1;

	/**
	 * Helper that owns the connection; AbrirBD closes any previous helper before it creates a new
	 * one.
	 */
	private GestorBD myBDAdapter;
	private SQLiteDatabase db = null;

	/**
	 * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected; TestMENU
	 * enables and disables items by position, not by these ids.
	 */
	private static final int Ordenar = Menu.FIRST;
	private static final int Quincenar = Menu.FIRST + 1;
	/**
	 * Calendar.DAY_OF_WEEK of the work date (1 for Sunday to 7 for Saturday), compared as text
	 * with ORDRUT.fcOrdDiaSem; set to 1 when the date fails to parse.
	 */
	private int piDiaSem;
	private Menu myMenu;

	/**
	 * Host activity, cast in onAttach; it receives the tapped client and is told to move on.
	 */
	PasaParam mllamar;
	private OrdRutas oOrdRutas = null;
	private Agente oAgente = null;
	private General oGeneral = null;
	private Entrega oEntrega = null;
	private Rutas oRutas = null;
	private Combo oCombo = null;

	private GestorOrdRutas gestorORDRUTAS;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorEntrega gestorENT;

	// declaramos los Spinner
	private Spinner spRut;
	/**
	 * Sort order spinner; QueryOrden turns its selected text into the ORDER BY clause.
	 */
	private Spinner spOrden;
	/**
	 * Filter spinner; CargaRutero reads its selected text for every row it tests.
	 */
	private Spinner spAcota;

	/**
	 * Spinner positions saved by QueryOrden and restored when CargaSpinner runs again with
	 * plCreando false.
	 */
	private int piPosOrdenSp;
	private int piPosAcotaSp;

	/**
	 * True until the first CargaSpinner, which is the only call that adds the label texts to
	 * ArrOrden and ArrAcota, so the lists never get duplicates.
	 */
	private boolean plCreando = true;
	/**
	 * True right after a full redraw; the next spinner selection callback consumes it by setting
	 * it false instead of rebuilding the list a second time.
	 */
	private boolean plINIPintado = false;
	/**
	 * Reset in onCreateView and set once the fragment becomes visible; spinner callbacks rebuild
	 * only when it is true, so the automatic selections made while the view is built do not reload
	 * the data.
	 */
	private boolean plRuteroCargado = false;
	/**
	 * Set by a long press so that the child click which may follow is ignored once; onChildClick
	 * clears it.
	 */
	private boolean plPulLarga = false;
	/**
	 * Answer of the last DialogoAviso: true for yes, false for no; it is read only after the
	 * dialog's nested loop has ended.
	 */
	private boolean plResul;
	private boolean plVisDiaria;
	/**
	 * Flat list position of the child shown as checked, cleared before another child is checked.
	 */
	private int piIndex;
	/**
	 * When 999, PonerFoco finishes the activity once the Aviso dialog is accepted.
	 */
	private int piFoco;
	/**
	 * Client selection mode from GENERAL; "1", "2" and "3" change the sort options, the search
	 * button, and how the next visit is stored.
	 */
	private String pcCliEnvio;
	/**
	 * True when character 9 of the GENERAL Plus string is "3"; CargaRutero then keeps only clients
	 * whose flag for pending collections is set.
	 */
	private boolean plSoloCobro = false;

	/**
	 * Sort labels; QueryOrden compares them as literal text, so changing one here without changing
	 * it there gives no ORDER BY column.
	 */
	private final String[] pcOrden = new String[] { "Orden Visita",
			"Nombre Fiscal", "Codigo", "Nombre Comercial" };

	private final ArrayList<String> ArrOrden = new ArrayList<String>();

	/**
	 * Filter labels; CargaRutero compares each one as literal text to choose its row test, and
	 * CargaSpinner selects "Activ./No Visit." by text.
	 */
	private final String[] pcAcota = new String[] { "Todos", "Visitados",
			"No Visitados", "Solo Documentos", "Solo Incidencias",
			"Cobros Recogidos", "Reg.Depositos", "Sin Reg.Depositos",
			"Activ./No Visit.", "Activos", "Inactivos" };

	private final ArrayList<String> ArrAcota = new ArrayList<String>();

	/**
	 * Route spinner entries; entry 0 has code "0", which CargaRutero reads as all routes.
	 */
	private final ArrayList<Combo> arrRut = new ArrayList<Combo>();
	private IncilinAdapter adapRut;

	private LinearLayout lyCab;

	/**
	 * Dialog and handler used by DialogoAviso; the buttons post to the handler to end the blocking
	 * loop.
	 */
	private Dialog customDialog = null;
	private Handler handler = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Releases the helper; the Gestor objects keep the same db, so they must not be used after
	 * this.
	 */
	@Override
	public void onDestroy() {
		if (myBDAdapter != null)
			myBDAdapter.close();
		super.onDestroy();
	}

	public static FrmRutero newInstance() {
		FrmRutero fragment = new FrmRutero();
		return fragment;
	}

	public FrmRutero() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Inflates the menu resource, then appends the two items and keeps the menu so that TestMENU
	 * can enable or disable them by position.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().setTitle("Ventas");
		getActivity().getMenuInflater().inflate(R.menu.frm_rutero, menu);
		menu.add(0, Ordenar, 0, "Ordenar Visitas");
		menu.add(0, Quincenar, 0, "Quincenar");
		myMenu = menu;
		TestMENU();

		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Ordenar:
			Intent i = new Intent(getActivity(), FrmOrdVisitas.class);
			startActivity(i);
			return true;
		case Quincenar:
			Intent q = new Intent(getActivity(), FrmQuincenar.class);
			// Result codes from FrmQuincenar are handled in onActivityResult.
			startActivityForResult(q, 888);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Branches on resultCode, not requestCode: 888 reloads GENERAL, recomputes the weekday and
	 * redraws; 2 runs Salida, which clears the entry type and finishes the activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 888) {
			CargaGenerales();
			try {
				piDiaSem = DiaSemana();
			} catch (ParseException e) {
				piDiaSem = 1;
			}
			PantaINI();
		} else if (resultCode == 2) {
			Salida();
		}
	}

	/**
	 * The host must implement PasaParam; otherwise a RuntimeException is thrown at attach time,
	 * before any client can be tapped.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			if (!(activity instanceof PasaParam))
				throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
			mllamar = (PasaParam) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
		}
	}

	public void onViewCreated(View paramView, Bundle paramBundle) {
		super.onViewCreated(paramView, paramBundle);
	}

	/**
	 * Marks the sheet as loaded once it is shown, which unlocks rebuilds from the spinner
	 * callbacks.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			plRuteroCargado = true;
	}

	private ExpandableListView explv;

	/**
	 * Each failed step (database, GENERAL row, agent) goes to CerrarActivity, which shows the
	 * message and finishes the activity when it is accepted; the inflated view is returned in
	 * every case.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pantalla_rutero, container,
				false);

		lyCab = rootView.findViewById(R.id.lyCabecera);
		spOrden = rootView.findViewById(R.id.spinner1);
		spAcota = rootView.findViewById(R.id.spinner2);

		spRut = rootView.findViewById(R.id.spinnerRut);
		btnSalir = (Button) rootView.findViewById(R.id.btnSalir);
		btnBuscar = (Button) rootView.findViewById(R.id.btnBusca);
		plRuteroCargado = false;
		explv = (ExpandableListView) rootView
				.findViewById(R.id.expandableListView1);
		if (AbrirBD()) {
			CargaGestores();
			if (CargaGenerales()) {
				if (CargaAgente()) {

					plVisDiaria = false;
					pcCliEnvio = oGeneral.getSelCli();
					// Daily mode needs character 2 of the function string to be "1" and the
					// selection mode to be "3"; the substring needs at least 3 characters.
					if ((oGeneral.getFun().substring(2, 3).trim().equals("1"))
							&& (pcCliEnvio.trim().equals("3"))) {
						plVisDiaria = true;
						try {
							piDiaSem = DiaSemana();
						} catch (ParseException e) {
							piDiaSem = 1;
						}
					}

					plSoloCobro = false;
					if ((oGeneral.getPlus().substring(9, 10).trim()
							.equals("3")))
						plSoloCobro = true;

					// Order matters: spinners and routes are filled before Eventos adds listeners,
					// and PantaINI needs pcCliEnvio, plVisDiaria and the spinners set.
					CargaSpinner();
					CargaSpRut();
					Eventos();
					PantaINI();
					// PantaINI sets the flag true; leaving it false here means the first spinner
					// selection made after the sheet becomes visible rebuilds the list.
					plINIPintado = false;
				} else {
					CerrarActivity("Agente " + oGeneral.getAge()
							+ " no encontrado.");
				}
			} else {
				CerrarActivity("ERROR en tabla GENERALES");
			}
		} else {
			CerrarActivity("No existe BD");
		}
		return rootView;
	}

	/**
	 * Item 0 stays enabled only in daily mode when character 24 of the agent's VAR string is "1".
	 * Item 1 is enabled only when character 8 of Varios is "1" and HechoAlgo finds nothing done
	 * today. Any exception, such as a short string or a null agent, leaves the menu as it is.
	 */
	private void TestMENU() {
		try {
			if (myMenu != null) {
				if (!plVisDiaria || !oAgente.getVAR().substring(24, 25).trim().equals("1"))
					myMenu.getItem(0).setEnabled(false);
				if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
					getActivity().setTitle("Ventas (Quincenando)");
					if (!HechoAlgo()) {
						myMenu.getItem(1).setEnabled(true);
					} else {
						myMenu.getItem(1).setEnabled(false);
					}
				} else {
					myMenu.getItem(1).setEnabled(false);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Reads today's ORDRUT rows. When character 8 of Varios is "1", it skips rows with frequency
	 * QP if character 9 is "0" and QI if character 10 is "0". It returns true if any remaining row
	 * has "1" in one of the first three characters of fcOrdSwVis; for example "010" gives true and
	 * "000" gives false.
	 */
	private boolean HechoAlgo() {
		boolean lRes = false;

		String cQuery = "SELECT fcOrdSwVis, fcOrdFreq FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '"
				+ (String.format(Locale.getDefault(), "%d", piDiaSem))
				+ "' ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind ";
		Cursor rdr = db.rawQuery(cQuery, null);
		if (rdr.moveToFirst()) {
			do {
				boolean lOk = true;
				if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
					if ((oGeneral.getVarios().substring(9, 10).trim()
							.equals("0"))
							&& (rdr.getString(1).trim().equals("QP")))
						lOk = false;
					if ((oGeneral.getVarios().substring(10, 11).trim()
							.equals("0"))
							&& (rdr.getString(1).trim().equals("QI")))
						lOk = false;
				}
				if (lOk) {
					String cSW = rdr.getString(0);
					if (cSW.substring(0, 1).trim().equals("1")
							|| cSW.substring(1, 2).trim().equals("1")
							|| cSW.substring(2, 3).trim().equals("1"))
						lRes = true;
				}
			} while (rdr.moveToNext());
		}
		rdr.close();
		return lRes;
	}

	/**
	 * On the first call it builds both label lists. Mode "1" drops "Orden Visita", so "Nombre
	 * Fiscal" comes first, while mode "3" in daily mode renames it "Visita diaria". The filter
	 * starts on "Activ./No Visit.". Later calls only reattach the adapters and restore the saved
	 * positions.
	 */
	private void CargaSpinner() {
		try {
			if (plCreando) {
				ArrOrden.addAll(Arrays.asList(pcOrden));
				if (pcCliEnvio.trim().equals("1"))
					ArrOrden.remove(0);
				else if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
					ArrOrden.set(0, "Visita diaria");
				}
				OrdenAdapter = new ArrayAdapter<String>(getActivity(),
						R.layout.item_spventa, ArrOrden);
				OrdenAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spOrden.setAdapter(OrdenAdapter);

				ArrAcota.addAll(Arrays.asList(pcAcota));
				AcotaAdapter = new ArrayAdapter<String>(getActivity(),
						R.layout.item_spventa, ArrAcota);
				AcotaAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spAcota.setAdapter(AcotaAdapter);
				spAcota.setSelection(AcotaAdapter.getPosition("Activ./No Visit."));
			} else {
				spOrden.setAdapter(OrdenAdapter);
				spAcota.setAdapter(AcotaAdapter);

				spOrden.setSelection(piPosOrdenSp);
				spAcota.setSelection(piPosAcotaSp);
			}
		} catch (Exception e) {
			Aviso("ERROR Cargando Spinner", e.getMessage());
		}
		plCreando = false;
	}

	private ArrayAdapter<String> AcotaAdapter;
	private ArrayAdapter<String> OrdenAdapter;

	/**
	 * Fills the route spinner after a leading "Todas las rutas" entry with code "0". Daily mode
	 * reads RUTASWW and takes its name from column 1; otherwise it reads RUTAS and takes the name
	 * from column 2. Codes are padded to three digits, so route 7 becomes "007", which is still
	 * the number 7 when concatenated into SQL.
	 */
	private void CargaSpRut() {
		int iPos = 0;
		arrRut.clear();
		oCombo = new Combo("0", "Todas las rutas");
		arrRut.add(oCombo);
		try {
			String cCod;
			String cNom;
			String cQuery;
			if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
				cQuery = "SELECT * FROM RUTASWW" + " ORDER BY fiRutWCod";
				Cursor rdr1 = db.rawQuery(cQuery, null);
				if (rdr1.moveToFirst()) {
					do {
						cCod = String.format(Locale.getDefault(), "%03d",
								rdr1.getInt(0));
						cNom = rdr1.getString(1);
						oCombo = new Combo(cCod, cNom.trim());
						if (oCombo != null)
							arrRut.add(oCombo);
						iPos = iPos + 1;
					} while (rdr1.moveToNext());
				}
				rdr1.close();
				// In daily mode with at most one route read, the all-routes entry is removed, so a
				// single route is shown alone.
				if (iPos <= 1)
					arrRut.remove(0);
				adapRut = new IncilinAdapter(getActivity(), arrRut);
				if (adapRut != null) {
					spRut.setAdapter(adapRut);
					spRut.setSelection(0);
				}
			} else {
				cQuery = "SELECT * FROM RUTAS" + " ORDER BY fiRutCod, fiRutOrd";
				Cursor rdr1 = db.rawQuery(cQuery, null);
				if (rdr1.moveToFirst()) {
					do {
						cCod = String.format(Locale.getDefault(), "%03d",
								rdr1.getInt(0));
						cNom = rdr1.getString(2);
						oCombo = new Combo(cCod, cNom.trim());
						if (oCombo != null)
							arrRut.add(oCombo);
						iPos = iPos + 1;
					} while (rdr1.moveToNext());
				}
				rdr1.close();
				adapRut = new IncilinAdapter(getActivity(), arrRut);
				if (adapRut != null) {
					spRut.setAdapter(adapRut);
					spRut.setSelection(0);
				}
			}
		} catch (Exception e) {
			Aviso("Error cargando rutas", e.getMessage());
		}
	}

	/**
	 * Caches characters 9 and 10 of Varios, which CargaRutero uses to drop QP and QI rows, then
	 * reloads, binds, hides the keyboard and marks the sheet as just drawn.
	 */
	private void PantaINI() {
		if (pcCliEnvio.trim().equals("1"))
			btnBuscar.setVisibility(View.GONE);
		pcVerPar = oGeneral.getVarios().substring(9, 10).trim();
		pcVerImpar = oGeneral.getVarios().substring(10, 11).trim();

		CargaRutero();
		Dibuja();
		OcultaTeclado();
		plINIPintado = true;
	}

	/**
	 * Switches the header background between two gradient drawables; a failure is only shown as a
	 * toast.
	 */
	void PintaDOS(boolean lDos) {
		try {
			if (lDos)
				lyCab.setBackground(getResources().getDrawable(
						R.drawable.degradado));
			else
				lyCab.setBackground(getResources().getDrawable(
						R.drawable.degradado_verde));
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Rebuilds lista_rutas only; the adapter already bound to explv is not replaced here, unlike
	 * Regenerar, which also calls Dibuja.
	 */
	public void Refresh() {
		CargaRutero();
	}

	/**
	 * Keeps the soft keyboard hidden for the window and also hides it from the view that has
	 * focus, if there is one.
	 */
	public void OcultaTeclado() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View cur_focus = getActivity().getCurrentFocus();
		if (cur_focus != null)
			inputMethodManager.hideSoftInputFromWindow(
					cur_focus.getWindowToken(), 0);
	}

	public void Eventos() {
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Cuando salgamos del activity se cerrara la base de datos
				if (piVista == -1 && piPosRuta == -1 && piPosCli == -1)
					Salida();
				else {
					explv.setItemChecked(piIndex, false);
					if (piVista == -1)
						explv.collapseGroup(piPosRuta);
					else
						explv.collapseGroup(piVista);
					piPosRuta = -1;
					piPosCli = -1;
				}
			}
		});

		btnBuscar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				spAcota.setSelection(0);
				if (!plINIPintado) {
					CargaRutero();
					Dibuja();
					plINIPintado = true;
				} else
					plINIPintado = false;
				Visitar();
			}
		});

		spAcota.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				if ((!plINIPintado) && plRuteroCargado) {
					CargaRutero();
					Dibuja();
					piVista = -1;
					// After a rebuild, reopens the group of the last tapped client and selects it,
					// so the position survives a change of filter.
					if ((!plCreando) && piPosRuta != -1 && piPosCli != -1) {
						explv.expandGroup(piPosRuta);
						explv.setSelectedChild(piPosRuta, piPosCli, true);
					}
				} else
					plINIPintado = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		spOrden.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				if ((!plINIPintado) && plRuteroCargado) {
					CargaRutero();
					Dibuja();
					piVista = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		spRut.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The route code is stored even when the rebuild is skipped, so the next
				// CargaRutero still filters by the chosen route.
				oCombo = (Combo) spRut.getSelectedItem();
				pcRuta = oCombo.getCod().trim();
				if ((!plINIPintado) && plRuteroCargado) {
					CargaRutero();
					Dibuja();
					piVista = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		// ************************
		// PRÓXIMO CLIENTE
		// ************************

		explv.setOnItemLongClickListener(new OnItemLongClickListener() {
			// A child asks whether to store this client as the next visit. In modes "2" and "3"
			// outside daily mode it stores route and order; in daily mode it also stores weekday
			// and index, then finishes the activity. A group offers the route map when
			// TestElementoRuta finds the group readable.
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					int pos, long id) {
				// The group of the flat position: with a route open above, pos also counts its clients.
				int iGrupo = ExpandableListView.getPackedPositionGroup(explv.getExpandableListPosition(pos));
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					((ExpandableListView) parent).getExpandableListAdapter();
					long packedPos = ((ExpandableListView) parent).getExpandableListPosition(pos);

					int groupPosition = ExpandableListView
							.getPackedPositionGroup(packedPos);
					int childPosition = ExpandableListView
							.getPackedPositionChild(packedPos);

					// Get the position and id of the selected item.
					AdaptadorRuta expa = new AdaptadorRuta(getActivity(),
							lista_rutas, plVisDiaria, db);
					expa.getCodCli(groupPosition, childPosition);
					int iRuta, iOrden;
					String cDiaSemana;
					long iInd;
					iRuta = expa.getiRuta(groupPosition, childPosition);
					iOrden = expa.getOrdenVis(groupPosition, childPosition);
					cDiaSemana = expa.getiDiaSem(groupPosition, childPosition);
					iInd = (expa.getiIND(groupPosition, childPosition));

					// Set before the dialog so that the child click that can follow the long press
					// is ignored.
					plPulLarga = true;
					// Returns only after a button is pressed, because the dialog runs a nested
					// message loop; plResul is therefore valid on the next line.
					DialogoAviso("Orden de Visita", "", "¿Proximo cliente a visitar?", true);
					if (plResul) {
						if ((pcCliEnvio.trim().equals("2") || pcCliEnvio.trim()
								.equals("3")) && !plVisDiaria)
							gestorGEN.GrabaNextVisita("0", "0", "0", iRuta, iOrden);
						if (pcCliEnvio.trim().equals("3") && plVisDiaria)
							gestorGEN.GrabaNextVisitaDiaria("0", "0", "1",
									iRuta, iOrden, Integer.parseInt(cDiaSemana), (int) iInd);
						getActivity().finish();
					}
				} else if (!TestElementoRuta(iGrupo)) {
					DialogoAviso("Mapa de la Ruta", "", "¿Desea ver el mapa de la ruta?", true);
					if (plResul)
						MostrarMapa(iGrupo);
				}
				return true;
			}
		});

		explv.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int iposition) {
				// Keeps at most one group open. Expanding the group already held in piVista would
				// collapse it here, which is why Regenerar clears piVista first.
				if (piVista != -1)
					explv.collapseGroup(piVista);
				piVista = iposition;
			}
		});

		explv.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Unchecks the checked client when any group closes, and forgets the open group.
				if (explv.isItemChecked(piIndex))
					explv.setItemChecked(piIndex, false);
				piVista = -1;
			}
		});

		explv.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					// Runs only when no long press came just before; that case only clears the
					// flag.
					if (!plPulLarga) {
						AdaptadorRuta expa = new AdaptadorRuta(
								getActivity(), lista_rutas, plVisDiaria, db);
						String cCli = expa.getCodCli(groupPosition,
								childPosition);
						int iDE = expa.getDE(groupPosition, childPosition);
						int iRuta = expa.getRutaCod(groupPosition);
						int iOrden = expa.getOrdenVis(groupPosition,
								childPosition);

						piVista = -1;
						piPosRuta = groupPosition;
						piPosCli = childPosition;
						if (explv.isItemChecked(piIndex))
							explv.setItemChecked(piIndex, false);
						// The flat position includes the rows of open groups above, so it is
						// recomputed from the packed group and child position before checking.
						piIndex = parent
								.getFlatListPosition(ExpandableListView
										.getPackedPositionForChild(
												groupPosition, childPosition));
						parent.setItemChecked(piIndex, true);
						// Records entry type "1" for this client and delivery address before the
						// host is told; Salida resets it to "0".
						gestorGEN.GrabaTipoEntrada("1", "0", "0", cCli, iDE);
						// In daily mode the route stored with the client is looked up for the
						// weekday instead of taken from the group.
						if (plVisDiaria)
							iRuta = gestorORDRUTAS
									.RutaDiaria(cCli, iDE, piDiaSem);

						// The host gets the client first and is then told to advance, in that
						// order.
						mllamar.ClienteRutero(cCli, iDE, iRuta, iOrden);
						mllamar.Siguiente();
					} else
						plPulLarga = false;
				} catch (Exception e) {
					Aviso("Posicionando", e.getMessage());
				}
				return false;
			}
		});
	}

	/**
	 * Returns true when asking the adapter for the group's child count throws, for example when
	 * pos is past lista_rutas; the map is offered only when this is false.
	 */
	protected boolean TestElementoRuta(int pos) {
		AdaptadorRuta est = new AdaptadorRuta(getActivity(),
				lista_rutas, plVisDiaria, db);
		boolean lError = false;
		try {
			est.getChildrenCount(pos);
		} catch (Exception e) {
			lError = true;
		}

		return lError;
	}

	public void onBackPressed() {
	}

	/**
	 * Finds the stored next visit and selects it. Outside daily mode it counts groups in
	 * lista_rutas until the route matches, so routes 3, 5 and 7 with stored route 5 give group 1.
	 * It then counts that route's query rows, in the current sort, up to the stored order. In
	 * daily mode it uses group 0 and matches route, order and index.
	 */
	private void Visitar() {
		int iNum = 0;
		try {
			int iRuta, iOrden, iPosRuta = 0, iPosOrden = 0, iIndVis;
			String cQ1, cQuery;
			if (pcCliEnvio.trim().equals("2")
					|| (pcCliEnvio.trim().equals("3") && !plVisDiaria)) {
				oGeneral = gestorGEN.leeGeneral();
				if (oGeneral != null) {
					iRuta = oGeneral.getPosRuta();
					iOrden = oGeneral.getPosOrden();
					// Route and order both 0 means no next visit was stored; a warning is shown
					// but the search still goes on, ending on group 0, child 0.
					if (iRuta == 0 && iOrden == 0)
						Aviso("", "Orden de visita perdido");
					for (Iterator<Rutas> itrRutas = lista_rutas.iterator(); itrRutas
							.hasNext();) {
						Rutas objRutas = itrRutas.next();
						if (iRuta == objRutas.getCod()) {
							iPosRuta = iNum;
							iNum = 0;
							cQ1 = QueryOrden();
							cQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,"
									+ " ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis,"
									+ " CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom"
									+ " FROM ORDRUT, CLIENTES"
									+ " WHERE ORDRUT.fiOrdRuta = "
									+ iRuta
									+ " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod"
									+ " AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE "
									+ cQ1;
							Cursor rdr1 = db.rawQuery(cQuery, null);
							if (rdr1.moveToFirst()) {
								do {
									if (iOrden == rdr1.getInt(2))
										iPosOrden = iNum;
									iNum = iNum + 1;
								} while (rdr1.moveToNext());
							}
							rdr1.close();
						}
						iNum = iNum + 1;
					}
				}
			}

			if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
				oGeneral = gestorGEN.leeGeneral();
				if (oGeneral != null) {
					iRuta = oGeneral.getPosRuta();
					iOrden = oGeneral.getPosOrden();
					oGeneral.getPosDia();
					iIndVis = oGeneral.getPosInd();
					// In daily mode every group is built from the same weekday query, so group 0
					// holds the day's full list.
					iPosRuta = 0;
					cQ1 = QueryOrden();
					cQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,"
							+ " ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis,"
							+ " CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom"
							+ " FROM ORDRUT, CLIENTES"
							+ " WHERE ORDRUT.fcOrdDiaSem = '"
							+ (String.format(Locale.getDefault(), "%d", piDiaSem))
							+ "'"
							+ " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod"
							+ " AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE " + cQ1;
					Cursor rdr1 = db.rawQuery(cQuery, null);
					if (rdr1.moveToFirst()) {
						do {
							if (iRuta == rdr1.getInt(1)
									&& iOrden == rdr1.getInt(2)
									&& iIndVis == rdr1.getInt(0))
								iPosOrden = iNum;
							iNum = iNum + 1;
						} while (rdr1.moveToNext());
					}
					rdr1.close();
				}
			}
			if (pcCliEnvio.trim().equals("3")) {
			}

			// Unchecks the old client and collapses its group before expanding, selecting and
			// checking the found child.
			if (explv.isItemChecked(piIndex))
				explv.setItemChecked(piIndex, false);
			explv.collapseGroup(piPosRuta);
			explv.expandGroup(iPosRuta);
			explv.setSelectedChild(iPosRuta, iPosOrden, true);
			piIndex = explv.getFlatListPosition(ExpandableListView
					.getPackedPositionForChild(iPosRuta, iPosOrden));
			explv.setItemChecked(piIndex, true);
		} catch (Exception e) {
			Aviso("Buscando Visitar", e.getMessage());
		}
	}

	/**
	 * Maps the sort label to ORDER BY columns; for example "Codigo" gives " ORDER BY
	 * ORDRUT.fcOrdCli". It also saves both spinner positions for CargaSpinner. When either spinner
	 * is missing it sorts by route and order.
	 */
	private String QueryOrden() {
		String cOrdenSp;
		String cQ1 = "";
		try {
			if (spOrden != null && spAcota != null) {
				cOrdenSp = spOrden.getSelectedItem().toString().trim();
				piPosOrdenSp = spOrden.getSelectedItemPosition();
				piPosAcotaSp = spAcota.getSelectedItemPosition();

				if (cOrdenSp.trim().equals("Orden Visita"))
					cQ1 = " ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden";
				else if (cOrdenSp.trim().equals("Nombre Fiscal"))
					cQ1 = " CLIENTES.fcCliNomFis";
				else if (cOrdenSp.trim().equals("Nombre Comercial"))
					cQ1 = " CLIENTES.fcCliNomCom";
				else if (cOrdenSp.trim().equals("Codigo"))
					cQ1 = " ORDRUT.fcOrdCli";
				else if (cOrdenSp.trim().equals("Visita diaria"))
					cQ1 = " ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
			} else
				cQ1 = " ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden";
			cQ1 = " ORDER BY " + cQ1;
		} catch (Exception e) {
			Aviso("Cargando QueryOrden", e.getMessage());
		}

		return cQ1;
	}

	// lista de rutas
	private ArrayList<Rutas> lista_rutas;
	private ArrayList<OrdRutas> lista_ordrutas;

	// Metodo para carga las rutas
	public void CargaRutero() {
		Cursor rdr = null;
		Cursor rdr1 = null;
		lista_rutas = new ArrayList<Rutas>();
		lista_ordrutas = new ArrayList<OrdRutas>();
		String cQ1 = QueryOrden();
		int iNum;
		String cSW, cTextoInc, cAcotaSp, cDireccion, cPoblacion;
		int iRuta;
		Exception e = null;
		try {
			pcQuery = "Select * FROM RUTAS ORDER BY fiRutOrd, fiRutCod";
			rdr = db.rawQuery(pcQuery, null);
			if (rdr.moveToFirst()) {
				do {
					oRutas = new Rutas();
					oRutas.setCod(rdr.getInt(0));
					oRutas.setOrd(rdr.getInt(1));
					oRutas.setNom(rdr.getString(2));
					iRuta = rdr.getInt(0);

					// Daily queries select by weekday and do not use the group's route iRuta, so
					// with all routes chosen every group gets the same day list.
					if (plVisDiaria) {
						if (pcRuta.equals("0")) {
							pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,"
									+ " ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis,"
									+ " CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom,"
									+ "CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob"
									+ " FROM ORDRUT, CLIENTES"
									+ " WHERE ORDRUT.fcOrdDiaSem = '"
									+ (String.format(Locale.getDefault(), "%d",
											piDiaSem))
									+ "'"
									+ " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod"
									+ " AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE "
									+ cQ1;
						} else {
							pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,"
									+ " ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis,"
									+ " CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom,"
									+ "CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob"
									+ " FROM ORDRUT, CLIENTES"
									+ " WHERE ORDRUT.fcOrdDiaSem = '"
									+ (String.format(Locale.getDefault(), "%d",
											piDiaSem))
									+ "'"
									+ " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod"
									+ " AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE"
									+ " AND ORDRUT.fiOrdRuta = " + pcRuta + " "
									+ cQ1;
						}
					} else {
						// Outside daily mode each group lists its own route; with one route
						// chosen, the extra condition leaves the other groups with no rows, so
						// they are not added.
						if (pcRuta.equals("0")) {
							pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,"
									+ " ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis,"
									+ " CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom, CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob"
									+ " FROM ORDRUT, CLIENTES"
									+ " WHERE ORDRUT.fiOrdRuta = "
									+ iRuta
									+ " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod"
									+ " AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE "
									+ cQ1;
						} else {
							pcQuery = "SELECT ORDRUT.fiOrd_Ind, ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,"
									+ " ORDRUT.fcOrdDias, ORDRUT.fcOrdFreq, ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fcOrdSwVis,"
									+ " CLIENTES.fcCliNomFis, CLIENTES.fcCliNomCom, CLIENTES.fcCliSig, CLIENTES.fcCliNum, CLIENTES.fcCliDom, CLIENTES.fcCliPob"
									+ " FROM ORDRUT, CLIENTES"
									+ " WHERE ORDRUT.fiOrdRuta = "
									+ iRuta
									+ " AND ORDRUT.fcOrdCli = CLIENTES.fcCliCod"
									+ " AND ORDRUT.fiOrdDE = CLIENTES.fiCliDE"
									+ " AND ORDRUT.fiOrdRuta = " + pcRuta + " "
									+ cQ1;
						}
					}
					iNum = 0;
					lista_ordrutas.clear();
					rdr1 = db.rawQuery(pcQuery, null);
					if (rdr1.moveToFirst()) {
						do {
							boolean lHayInc = false;
							// Status flags from fcOrdSwVis: characters 0, 1, 2 and 4 decide
							// visited or not, and character 2 marks an incidence; the tests need
							// at least five characters.
							cSW = rdr1.getString(9);
							if (cSW.substring(2, 3).trim().equals("1"))
								lHayInc = true;

							if (spAcota == null)
								cAcotaSp = "Activ./No Visit.";
							else
								cAcotaSp = spAcota.getSelectedItem().toString()
										.trim();
							boolean lOk = false;
							// Deposit and active tests each run a COUNT query per row, so a large
							// route means one extra query per client.
							if (cAcotaSp.trim().equals("Reg.Depositos")) {
								if (Regularizados(rdr1.getString(3), rdr1.getInt(4)))
									lOk = true;
							} else if (cAcotaSp.trim()
									.equals("Sin Reg.Depositos")) {
								if (NoRegularizados(rdr1.getString(3), rdr1.getInt(4)))
									lOk = true;
							} else if (cAcotaSp.trim().equals("Activ./No Visit.")) {
								// "Activ./No Visit." needs none of flags 0, 1, 2 or 4 set and the
								// client's situation to be '1'.
								if (!cSW.substring(0, 1).trim().equals("1") && !cSW.substring(2, 3).trim().equals("1")
										&& !cSW.substring(1, 2).trim().equals("1") && !cSW.substring(4, 5).trim().equals("1")) {
									if (CliActivos(rdr1.getString(3), rdr1.getInt(4)))
										lOk = true;
								}
							} else if (cAcotaSp.trim().equals("Activos")) {
								if (CliActivos(rdr1.getString(3), rdr1.getInt(4)))
									lOk = true;
							} else if (cAcotaSp.trim().equals("Inactivos")) {
								if (CliInactivos(rdr1.getString(3), rdr1.getInt(4)))
									lOk = true;
							} else if (cAcotaSp.trim().equals("Todos"))
								lOk = true;
							else if (cAcotaSp.trim().equals("Visitados")) {
								if (cSW.substring(0, 1).trim().equals("1")
										|| cSW.substring(2, 3).trim()
												.equals("1")
										|| cSW.substring(1, 2).trim()
												.equals("1")
										|| cSW.substring(4, 5).trim()
												.equals("1"))
									lOk = true;
							} else if (cAcotaSp.trim().equals("No Visitados")) {
								if (!cSW.substring(0, 1).trim().equals("1")
										&& !cSW.substring(2, 3).trim()
												.equals("1")
										&& !cSW.substring(1, 2).trim()
												.equals("1")
										&& !cSW.substring(4, 5).trim()
												.equals("1"))
									lOk = true;
							} else if (cAcotaSp.trim()
									.equals("Solo Incidencias")) {
								// Incidence only: flag 2 set while flags 0 and 1 are not.
								if (cSW.substring(2, 3).trim().equals("1")
										&& !cSW.substring(0, 1).trim()
												.equals("1")
										&& !cSW.substring(1, 2).trim()
												.equals("1"))
									lOk = true;
							} else if (cAcotaSp.trim().equals(
									"Cobros Recogidos")) {
								if (cSW.substring(1, 2).trim().equals("1"))
									lOk = true;
							} else if (cAcotaSp.trim().equals(
									"Solo Documentos")) {
								if (cSW.substring(0, 1).trim().equals("1"))
									lOk = true;
							}
							// QP and QI rows are removed only in daily mode, and only when
							// character 8 of Varios is "1".
							if (lOk
									&& oGeneral.getVarios().substring(8, 9)
											.trim().equals("1")) {
								if ((pcVerPar.trim().equals("0"))
										&& plVisDiaria
										&& (rdr1.getString(6).trim()
												.equals("QP")))
									lOk = false;
								if ((pcVerImpar.trim().equals("0"))
										&& plVisDiaria
										&& (rdr1.getString(6).trim()
												.equals("QI")))
									lOk = false;
							}
							if (lOk) {
								// The stored flag string keeps the first three characters, then
								// adds character 3 for pending collections and character 4 for
								// saved orders. For example "10110" with collections and no orders
								// becomes "1011" and then "10110", so the old character 4 is
								// replaced.
								cSW = cSW.substring(0, 3);
								if (TienePCOB(rdr1.getString(3), rdr1.getInt(4)))
									cSW += "1";
								else
									cSW += "0";
								if (TienePedIMP(rdr1.getString(3), rdr1.getInt(4)))
									cSW += "1";
								else
									cSW += "0";
								cTextoInc = "";
								if (lHayInc)
									cTextoInc = TextoInc(rdr1.getString(3),
											rdr1.getInt(4));
								oOrdRutas = new OrdRutas();
								oOrdRutas.setiInd(rdr1.getInt(0));
								oOrdRutas.setiCodRuta(rdr1.getInt(1));
								oOrdRutas.setiOrd(rdr1.getInt(2));
								oOrdRutas.setcCli(rdr1.getString(3));
								oOrdRutas.setiDE(rdr1.getInt(4));

								// nombre del cliente
								if (!oAgente.getNomCli().equals("1")) {
									oOrdRutas.setcNomF(rdr1.getString(10));// nomFiscal
									oOrdRutas.setcNomC(rdr1.getString(11));// nomComer
								} else {// lo opuesto
									oOrdRutas.setcNomC(rdr1.getString(10));
									oOrdRutas.setcNomF(rdr1.getString(11));
								}

								oOrdRutas.setcDias(rdr1.getString(5));
								oOrdRutas.setcFreq(rdr1.getString(6));
								oOrdRutas.setcDiaSem(rdr1.getString(7));
								oOrdRutas.setcTurno(rdr1.getString(8));
								oOrdRutas.setcSWVis(cSW);
								oOrdRutas.setcNomInc(cTextoInc);

								// Takes the address from the delivery record when there is one, as
								// "Sigla/Domicilio,Numero". Otherwise it builds it from the client
								// columns and leaves out empty parts: sigla "C", street "Mayor",
								// number "5" gives "C/Mayor,5", and with no sigla it gives
								// "Mayor,5".
								cDireccion = "";
								oEntrega = gestorENT.lee(rdr1.getString(3),
										String.valueOf(rdr1.getInt(4)));
								if (oEntrega != null) {
									cDireccion = oEntrega.getSigla().trim()
											+ "/";
									cDireccion += oEntrega.getDomicilio()
											.toString().trim();
									cDireccion += ","
											+ oEntrega.getNumero()
													.toString().trim();
									cPoblacion = oEntrega.getPobla();
								} else {
									if (!rdr1.getString(12).trim().equals(""))
										cDireccion = rdr1.getString(12).trim()
												+ "/";
									cDireccion += rdr1.getString(14).trim();
									if (!rdr1.getString(13).trim().equals(""))
										cDireccion += ","
												+ rdr1.getString(13).trim();
									cPoblacion = rdr1.getString(15);
								}
								oOrdRutas.setcDir(cDireccion);
								oOrdRutas.setcPob(cPoblacion);

								// In collections-only mode a child is kept only when the
								// pending-collections flag just computed is "1".
								if (plSoloCobro) {
									if (cSW.substring(3, 4).trim().equals("1")) {
										lista_ordrutas.add(oOrdRutas);
										iNum = iNum + 1;
									}
								} else {
									// añadimos la celula a la lista rutero
									lista_ordrutas.add(oOrdRutas);
									iNum = iNum + 1;
								}

							}
						} while (rdr1.moveToNext());

						// Only reached when the query returned rows, so routes with no rows at all
						// are left out of lista_rutas.
						oRutas.setArrOrdRuta(lista_ordrutas);
						// añadimos la ruta a la lista rutas
						lista_rutas.add(oRutas);
					}
					rdr1.close();

					// A fresh list is needed because the previous one now belongs to oRutas;
					// clearing it would empty that route's children.
					lista_ordrutas = new ArrayList<OrdRutas>();
				} while (rdr.moveToNext());
			}
			rdr.close();

		} catch (Exception expr) {
			e = expr;
		}
		if (e != null) {
			rdr.close();
			if (rdr1 != null)
				rdr1.close();
			Aviso("Cargando Rutero(II)", e.getMessage());
		}
	}

	/**
	 * Returns the text of the latest incidence by audit date, because each row overwrites cRes.
	 * The comment replaces the incidence name when it is not blank. An empty string means no rows.
	 */
	private String TextoInc(String cCli, int iDE) {
		String cRes = "";
		String cQuery = "Select Auditoria.fiAudCodigo, Auditoria.fcAudCom, Incidencias.fcIncNombre"
				+ " FROM Auditoria, Incidencias"
				+ " WHERE  Auditoria.fiAudCodigo = Incidencias.fiIncCod "
				+ " AND Auditoria.fcAudCliente = ?"
				+ " AND Auditoria.fiAudDirecc = "
				+ iDE
				+ "" + "  ORDER BY Auditoria.fcAudFecha";
		Cursor cursor = db.rawQuery(cQuery, new String[] { cCli });
		try {
			if (cursor.moveToFirst()) {
				do {
					cRes = cursor.getString(2);
					String cCom = cursor.getString(1);
					if (!cCom.trim().equals(""))
						cRes = cCom;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
		return (cRes);
	}

	/**
	 * Counts pending collection documents only when the first character of the agent's COB string
	 * is "1". When character 3 is also "1", it counts only this agent's documents. It reopens the
	 * database if the handle is closed.
	 */
	private boolean TienePCOB(String cCli, int iDE) {
		boolean lRes = false;
		String cQuery;
		if ((db == null) || (!db.isOpen())) {
			AbrirBD();
		}

		if (oAgente.getCOB().substring(0, 1).equals("1")) {
			if (oAgente.getCOB().substring(3, 4).equals("1"))
				cQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ?"
						+ " AND Pcob.fiPcoAge = "
						+ (String.format(Locale.getDefault(), "%d", oGeneral.getAge()));
			else
				cQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ?";

			int piSize = 0;
			Cursor crTmp = db.rawQuery(cQuery, new String[] { cCli });
			if (crTmp.moveToFirst()) {
				do {
					piSize = crTmp.getInt(0);
				} while (crTmp.moveToNext());
			}
			crTmp.close();
			if (piSize == 0) {
				lRes = false;
			} else {
				lRes = true;
			}
		}

		return (lRes);
	}


	/**
	 * Matches the trimmed client code against the trimmed stored code, so padding on either side
	 * does not matter.
	 */
	private boolean TienePedIMP(String cCli, int iDE){
		boolean lRes = false;
		String cQ = "Select COUNT(fcPicPed) FROM PedImpCab WHERE TRIM(fcPicCliente) = ? AND fiPicDE = " + iDE;
		Cursor c = db.rawQuery(cQ, new String[] { cCli.trim() });
		if(c.moveToFirst() && c.getInt(0) > 0)
			lRes = true;
		c.close();
		return lRes;
	}


	/**
	 * True when the client and delivery address have deposits that are regularized, not yet sent,
	 * and have an article. The delivery address is formatted as three digits, so 5 becomes 005,
	 * which SQL reads as the number 5.
	 */
	private boolean Regularizados(String cCli, int iDE) {
		if ((db == null) || (!db.isOpen())) {
			AbrirBD();
		}
		String cQuery;
		cQuery = "SELECT COUNT(fiDepRegularizado) FROM DepoCli WHERE fcDepCli = ?"
				+ " AND fiDepDE = "
				+ String.format(Locale.getDefault(), "%03d", iDE)
				+ " AND fiDepRegularizado = 1  AND fiDepEnviado = 0  AND DepoCli.fcDepArt <> '' ";
		int piSize = 0;
		Cursor crTmp = db.rawQuery(cQuery, new String[] { cCli });
		if (crTmp.moveToFirst()) {
			do {
				piSize = crTmp.getInt(0);
			} while (crTmp.moveToNext());
		}
		crTmp.close();
		if (piSize == 0) {
			return (false);
		} else {
			return (true);
		}
	}

	/**
	 * True when any deposit with an article is not regularized, counting a null flag as not
	 * regularized.
	 */
	private boolean NoRegularizados(String cCli, int iDE) {
		if ((db == null) || (!db.isOpen())) {
			AbrirBD();
		}
		String cQuery;
		cQuery = "SELECT COUNT(fcDepCli) FROM DepoCli WHERE fcDepCli = ?"
				+ " AND fiDepDE = "
				+ String.format(Locale.getDefault(), "%03d", iDE)
				+ " AND (fiDepRegularizado <> 1 OR fiDepRegularizado is null) AND DepoCli.fcDepArt <> '' ";
		int piSize = 0;
		Cursor crTmp = db.rawQuery(cQuery, new String[] { cCli });
		if (crTmp.moveToFirst()) {
			do {
				piSize = crTmp.getInt(0);
			} while (crTmp.moveToNext());
		}
		crTmp.close();
		if (piSize == 0) {
			return (false);
		} else {
			return (true);
		}
	}

	/**
	 * True when the client row has situation '1'; a situation other than '0' or '1' counts as
	 * neither active nor inactive.
	 */
	private boolean CliActivos(String cCli, int iDE) {
		if ((db == null) || (!db.isOpen())) {
			AbrirBD();
		}
		String cQuery = "SELECT COUNT(fcCliSitu) FROM CLIENTES WHERE"
				+ " fcCliCod = ?"
				+ " AND fiCliDE = "
				+ String.format(Locale.getDefault(), "%03d", iDE)
				+ " AND fcCliSitu = '1'";
		int piSize = 0;
		Cursor crTmp = db.rawQuery(cQuery, new String[] { cCli });
		if (crTmp.moveToFirst()) {
			do {
				piSize = crTmp.getInt(0);
			} while (crTmp.moveToNext());
		}
		crTmp.close();
		if (piSize == 0) {
			return (false);
		} else {
			return (true);
		}
	}

	private boolean CliInactivos(String cCli, int iDE) {
		if ((db == null) || (!db.isOpen())) {
			AbrirBD();
		}
		String cQuery = "SELECT COUNT(fcCliSitu) FROM CLIENTES WHERE"
				+ " fcCliCod = ?"
				+ " AND fiCliDE = "
				+ String.format(Locale.getDefault(), "%03d", iDE)
				+ " AND fcCliSitu = '0'";
		int piSize = 0;
		Cursor crTmp = db.rawQuery(cQuery, new String[] { cCli });
		if (crTmp.moveToFirst()) {
			do {
				piSize = crTmp.getInt(0);
			} while (crTmp.moveToNext());
		}
		crTmp.close();
		if (piSize == 0) {
			return (false);
		} else {
			return (true);
		}
	}


	private String pcQuery;
	/**
	 * Defaults keep QP and QI rows until PantaINI reads the real characters from Varios.
	 */
	private String pcVerPar = "1";
	private String pcVerImpar = "1";
	/**
	 * Route code from the route spinner; "0" means all routes.
	 */
	private String pcRuta = "0";

	/**
	 * Binds a new adapter over lista_rutas each time, which drops the expanded state, then reopens
	 * piVista if one is recorded.
	 */
	private void Dibuja() {
		AdaptadorRuta est = new AdaptadorRuta(getActivity(),
				lista_rutas, plVisDiaria, db);
		explv.setAdapter(est);
		if (piVista != -1) {
			explv.expandGroup(piVista);
			explv.setSelectedGroup(piVista);
		}
	}

	// llamamos a la activity Mapa Ruta
	public void MostrarMapa(int piNumeroRuta) {

		String lcDirMapa = "";
		Intent i = new Intent(getActivity(), FrmMapaRuta.class);
		try {
			AdaptadorRuta expa = new AdaptadorRuta(getActivity(),
					lista_rutas, plVisDiaria, db);
			ArrayList<String> PuntosRuta = new ArrayList<String>();

			ArrayList<String> list = new ArrayList<String>();

			ArrayList<String> GPSLatitud = new ArrayList<String>();
			ArrayList<String> GPSLongitud = new ArrayList<String>();

			int NumClientesRuta = expa.getChildrenCount(piNumeroRuta);
			int contador = 0;

			// The do-while runs only for a group with at least one client; an empty group opens
			// the map with empty lists.
			if (NumClientesRuta > 0)
				do {

					// ARGUMENTOS NECESARIOS PARA CARGAR LA DIRECCION DEL
					// CLIENTE
					// --------------------------------------
					String cCodClie = expa.getCodCli(piNumeroRuta, contador);
					int iDE = expa.getDE(piNumeroRuta, contador);
					// --------------------------------------

					// ORACION PARA CARGAR LA DIRECCION DEL CLIENTE
					// --------------------------------------
					String cQueryCli = " Select fcCliSig, fcCliDom, fcCliNum, fcCliPob, fcCliProv, fcCliCodPos, fcCliNomCom,  fdGPSLatFis, fdGPSLonFis "
							+ " FROM Clientes WHERE fcCliCod = ?"
							+ " AND fiCliDE = " + iDE + "";
					Cursor cursorCli = db.rawQuery(cQueryCli, new String[] { cCodClie });
					// --------------------------------------

					String cSig = lcDirMapa;
					String cDirCli = lcDirMapa;
					String cNum = lcDirMapa;
					String cPob = lcDirMapa;
					String cProv = lcDirMapa;
					String cCodPos = lcDirMapa;
					String cNomComercial = lcDirMapa;
					String cPais = "ESPAÑA";
					String cLatFis = lcDirMapa;
					String cLonFis = lcDirMapa;

					if (cursorCli.moveToFirst()) {
						do {
							cDirCli = cursorCli.getString(1);
							cDirCli = cDirCli.trim();
							cSig = cursorCli.getString(0);
							cSig = cSig.trim();
							cNum = cursorCli.getString(2);
							cNum = cNum.trim();
							cPob = cursorCli.getString(3);
							cPob = cPob.trim();
							cProv = cursorCli.getString(4);
							cProv = cProv.trim();
							cCodPos = cursorCli.getString(5);
							cCodPos = cCodPos.trim();
							cNomComercial = cursorCli.getString(6);
							cNomComercial = cNomComercial.trim();

							// Coordinates are read as floats and turned into text, so a null
							// column gives "0.0".
							cLatFis = String.valueOf(cursorCli.getFloat(7));
							cLatFis = cLatFis.trim();

							cLonFis = String.valueOf(cursorCli.getFloat(8));
							cLonFis = cLonFis.trim();
						} while (cursorCli.moveToNext());
					}
					cursorCli.close();

					// ORACION PARA COMPROBAR SI EL CLIENTE TIENE UNA NUEVA
					// DIRECCION DE ENTREGA
					// ------------------------------------------------------
					String cQueryDir = " Select Entrega.fcETSig, Entrega.fcETDom, Entrega.fcETNum, Entrega.fcETPob, "
							+ " Entrega.fcETPos, Entrega.fcETPrv, "
							+ " Clientes.fdGPSLatEnt, Clientes.fdGPSLonEnt "
							+ " FROM Entrega INNER JOIN Clientes on Clientes.fcCliCod = Entrega.fcETCod WHERE Entrega.fcETCod = ?"
							+ " AND Entrega.fiETDE = " + iDE + "";

					Cursor cursorDir = db.rawQuery(cQueryDir, new String[] { cCodClie });

					String cDirEn = lcDirMapa;
					String cSigEn = lcDirMapa;
					String cNumEn = lcDirMapa;
					String cPobEn = lcDirMapa;
					String cProvEn = lcDirMapa;
					String cCodPosEn = lcDirMapa;
					String cLatEnt = lcDirMapa;
					String cLonEnt = lcDirMapa;

					if (cursorDir.moveToFirst()) {
						do {
							cDirEn = cursorDir.getString(1);
							cDirEn = cDirEn.trim();
							cSigEn = cursorDir.getString(0);
							cSigEn = cSigEn.trim();
							cNumEn = cursorDir.getString(2);
							cNumEn = cNumEn.trim();
							cPobEn = cursorDir.getString(3);
							cPobEn = cPobEn.trim();
							cCodPosEn = cursorDir.getString(4);
							cCodPosEn = cCodPosEn.trim();
							cProvEn = cursorDir.getString(5);
							cProvEn = cProvEn.trim();

							cLatEnt = String.valueOf(cursorDir.getFloat(6));
							cLatEnt = cLatEnt.trim();

							cLonEnt = String.valueOf(cursorDir.getFloat(7));
							cLonEnt = cLonEnt.trim();

						} while (cursorDir.moveToNext());
					}
					cursorDir.close();

					// se comprueba si tiene o no direccion de entrega
					// --------------------------------------

					String lcLatitud = lcDirMapa;
					String lcLongitud = lcDirMapa;
					String lcDirMapa1 = lcDirMapa;

					// A blank delivery street means the client's own address is used, and only
					// when that street is not blank.
					if (cDirEn.trim().equals("")) {
						if (!cDirCli.trim().equals("")) {
							// el cliente dispone de dirección, punto GPS y
							// nombre
							lcDirMapa1 = cSig + " " + cDirCli + " " + cNum + ","
									+ cPob + "," + cProv + "," + cPais + " "
									+ cCodPos;
							lcLatitud = cLatFis;
							lcLongitud = cLonFis;
						}
					} else {
						// enviamos la dirección de entrega del cliente
						lcDirMapa1 = cSigEn + " " + cDirEn + " " + cNumEn + ","
								+ cPobEn + "," + cProvEn + "," + cPais + " "
								+ cCodPosEn;
						lcLatitud = cLatEnt;
						lcLongitud = cLonEnt;
					}
					// --------------------------------------

					if (!lcDirMapa1.trim().equals("")) {
						// se guardan dirección, nombre y coordenadas en la
						// misma posición de cada lista
						// ---------------------------------------------
						PuntosRuta.add(lcDirMapa1);
						list.add(cNomComercial);

						GPSLatitud.add(lcLatitud);
						GPSLongitud.add(lcLongitud);
					}

					contador = contador + 1;
				} while (contador < NumClientesRuta);

			// argumentos pasados a la activity del mapa
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("LocGPS", PuntosRuta);
			bundle.putStringArrayList("NomClien", list);

			bundle.putStringArrayList("GPSLatitud", GPSLatitud);
			bundle.putStringArrayList("GPSLongitud", GPSLongitud);

			i.putExtras(bundle);
			startActivity(i);

		} catch (Exception e) {
			Aviso("ERROR MostrarMapa", e.getMessage());
		}
	}

	public void Regenerar() {
		CargaRutero();
		Dibuja();

		// piVista is cleared before expanding, because the expand listener would otherwise
		// collapse the same group it is opening.
		int iPosVista = piVista;
		piVista = -1;
		if (iPosVista != -1)
			explv.expandGroup(iPosVista);
	}

	// ABRIR BASE DE DATOS
	public boolean AbrirBD() {
		try {
			if (myBDAdapter != null)
				myBDAdapter.close();
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * Resets the entry type while the database is still open, then closes it and finishes the
	 * activity.
	 */
	private void Salida() {
		gestorGEN.GrabaTipoEntrada("0", "0", "0", "", 0);
		if (db != null)
			db.close();
		myBDAdapter.close();
		getActivity().finish();
	}

	/**
	 * All four helpers share the current db handle, so this must follow a successful AbrirBD.
	 */
	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorORDRUTAS = new GestorOrdRutas(db);
		gestorENT = new GestorEntrega(db);
	}

	/**
	 * True only when a GENERAL row is read; a null result or an exception gives false.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral != null)
				return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return false;
	}

	/**
	 * Needs oGeneral already loaded, because the agent code comes from it.
	 */
	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null)
				return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return false;
	}

	/**
	 * The flag is read only when the dialog's button is pressed, so setting it after Aviso still
	 * finishes the activity.
	 */
	private void CerrarActivity(String cMensa) {
		Aviso("", cMensa);
		piFoco = 999;
	}

	/**
	 * Shows a dialog that cannot be cancelled, with a fixed default title when cTitu is blank;
	 * accepting it runs PonerFoco.
	 */
	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (cTitu.trim().equals(""))
			builder.setTitle("Teradroid (Madinsa)");
		else
			builder.setTitle(cTitu);
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				PonerFoco();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void PonerFoco() {
		switch (piFoco) {
		case 999:
			getActivity().finish();
			break;
		}
	}

	/**
	 * Makes the call wait for the answer on the main thread. The handler's callback throws a
	 * RuntimeException. Each button stores plResul and posts a message. Looper.loop() runs nested
	 * message handling until that exception comes out of it; it is caught and the method returns.
	 * The layout always shows the yes and no buttons.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2,
			boolean lYesNo) {
		if (lYesNo) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}

		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtYN = (LinearLayout) customDialog
				.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog
				.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.VISIBLE);
		lybtAcep.setVisibility(View.GONE);
		Button noBtn = (Button) customDialog.findViewById(R.id.btNo);
		noBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		Button yesBtn = (Button) customDialog.findViewById(R.id.btSi);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		customDialog.show();
		if (lYesNo) {
			try {
				Looper.loop();
			} catch (RuntimeException e) {
			}
		}
	}

	/**
	 * Parses the GENERAL work date as dd/MM/yyyy and returns the day of the week, so a Monday
	 * gives 2. A java.text.ParseException goes to the caller, which uses 1; the fixed 2 is
	 * returned only when android.net.ParseException is caught.
	 */
	private int DiaSemana() throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date date = formatter.parse(oGeneral.getFecWork());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal.get(Calendar.DAY_OF_WEEK);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * Implemented by the host activity; onChildClick calls ClienteRutero and then Siguiente.
	 */
	public interface PasaParam {
		public void ClienteRutero(String cCli, int ide, int iRuta, int iOrden);

		public void Siguiente();
	}

}
