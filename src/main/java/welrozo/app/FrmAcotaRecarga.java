/*
 * Builds the options screen for listing one recarga: it opens the database, reads the general
 * record and the agent it names, fills two spinners and restores the options saved by the last run
 * from the "recarga" shared preferences. RecargaLis turns the order buttons, field checkboxes and
 * filter checkboxes into short strings, saves them back, and starts FrmImpriRecarga at once for
 * printer output or FrmListaRecarga after a blocking yes/no dialog, passing the same extras to
 * both. DialogoAviso shows every message and, when asked to wait, runs a nested message loop that
 * its buttons end by making a Handler throw. PulsaCheck keeps piCuerpo as the sum of fixed amounts
 * for the checked fields.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.General;

/**
 * Activity that expects a "Recarga" int extra and keeps the database open from onCreate until
 * Salida or onDestroy closes it.
 */
public class FrmAcotaRecarga extends Activity {

	/**
	 ********************************************************
	 * VARIABLES
	 ********************************************************
	 */
	// Layout y TextView
	private TextView lblTitulo;
	/**
	 * Caption renewed by Pantalla whenever the screen/printer group changes.
	 */
	private TextView lblPI;
	/**
	 * Holds the trace option; hidden when character 12 of the general record's function string is
	 * "0", and nothing in this class shows it again.
	 */
	private LinearLayout lyTrz;

	// RadioButton
	private RadioButton rbImp;
	private RadioButton rbPan;
	private RadioButton rbCod;
	private RadioButton rbDes;
	private RadioButton rbFam;
	private RadioButton rbEnt;
	private RadioButton rbGrup;

	// Spinner
	Spinner spVal;
	Spinner spAgru;

	// Botones
	private Button btnOK;
	private Button btnParam;
	private Button btnSalir;

	// CheckBox
	private CheckBox chkICod;
	private CheckBox chkIDes;
	private CheckBox chkIExi;
	private CheckBox chkIAgru;
	private CheckBox chkIResto;
	private CheckBox chkITar;
	private CheckBox chkIImp;
	private CheckBox chkIUnd;
	private CheckBox chkTrz;
	private CheckBox chkVal;
	private CheckBox chkAgru;

	// Radiogroup
	private RadioGroup rgPI;

	// Dialogos y diversos
	private Dialog customDialog = null;
	/**
	 * Rebuilt by each waiting or yes/no DialogoAviso; the dialog buttons post to it to end the
	 * wait.
	 */
	private Handler handler = null;
	/**
	 * Answer of the last Si/No dialog, read by RecargaLis right after DialogoAviso returns.
	 */
	private boolean plResul;
	/**
	 * Number from the "Recarga" extra, shown in the title and passed to both listing screens.
	 */
	private int piRecarga;
	/**
	 * The piSS, pcSS and plSS values are filled by LeeParamShared from the saved preferences and
	 * applied in InicioPantalla.
	 */
	private int piSSpVal;
	private int piSSpAgru;
	/**
	 * Saved order code, "1" to "5", matching the Ord codes RecargaLis sends.
	 */
	private String pcSSOrden;
	/**
	 * Single character taken at index 12 of the general record's function string; "0" keeps lyTrz
	 * hidden.
	 */
	private String pcTipoTRZ;

	// Booleanos parametros
	private boolean plSSICod;
	private boolean plSSIDes;
	private boolean plSSIExi;
	private boolean plSSIAgru;
	private boolean plSSIResto;
	private boolean plSSITar;
	private boolean plSSIImp;
	private boolean plSSIUnd;
	private boolean plSSTrz;
	private boolean plSSVal;
	private boolean plSSAgru;

	// Base de datos
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;

	// Gestores
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;

	// Beans
	private General oGeneral;
	private Agente oAgente;

	// Variables para calcular cuerpo imagen
	private int piCuerpo;
	/**
	 * Number parsed from the first two characters of the agent's LIN, the base of chkICod's amount
	 * in piCuerpo.
	 */
	private int piUSUCod;
	/**
	 * Set when character 20 of LIN is "1"; switches chkICod's amount from piUSUCod+1 to
	 * piUSUCod+5.
	 */
	private boolean plUSUImpPress;

	// Agente
	private int piAge;

	/**
	 ********************************************************
	 * METODO PRINCIPAL
	 ********************************************************
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is read before the try, so an intent without extras is not reported through
		// DialogoAviso; a missing key gives 0.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_acotarecarga);

		// Recarga que cargo
		piRecarga = getIntent().getExtras().getInt("Recarga");

		// Oculto teclado
		OcultaTeclado();

		// Any exception during setup reaches the final catch, which shows its message and closes
		// the screen once Aceptar is pressed.
		try {
			// COMPONENTES PANTALLA
			lblTitulo = (TextView) findViewById(R.id.tvTip);
			lyTrz = (LinearLayout) findViewById(R.id.lytrz);

			lblPI = (TextView) findViewById(R.id.lblPI);
			rbPan = (RadioButton) findViewById(R.id.rbPantalla);
			rbImp = (RadioButton) findViewById(R.id.rbImpresora);

			rgPI = (RadioGroup) findViewById(R.id.radioGroup1);

			rbCod = (RadioButton) findViewById(R.id.rbCod);
			rbDes = (RadioButton) findViewById(R.id.rbDes);
			rbFam = (RadioButton) findViewById(R.id.rbFam);
			rbEnt = (RadioButton) findViewById(R.id.rbEnt);
			rbGrup = (RadioButton) findViewById(R.id.rbGrup);

			chkICod = (CheckBox) findViewById(R.id.chkICod);
			// The listener fires on every checked-state change, programmatic ones included, so
			// each setChecked that flips a field checkbox also moves piCuerpo.
			chkICod.setOnCheckedChangeListener(new PulsaCheck());

			chkIDes = (CheckBox) findViewById(R.id.chkIDes);
			chkIDes.setOnCheckedChangeListener(new PulsaCheck());
			chkIExi = (CheckBox) findViewById(R.id.chkIExi);
			chkIExi.setOnCheckedChangeListener(new PulsaCheck());
			chkIAgru = (CheckBox) findViewById(R.id.chkIAgru);
			chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
			chkIResto = (CheckBox) findViewById(R.id.chkIResto);
			chkIResto.setOnCheckedChangeListener(new PulsaCheck());
			chkITar = (CheckBox) findViewById(R.id.chkITar);
			chkITar.setOnCheckedChangeListener(new PulsaCheck());
			chkIImp = (CheckBox) findViewById(R.id.chkIImp);
			chkIImp.setOnCheckedChangeListener(new PulsaCheck());
			chkIUnd = (CheckBox) findViewById(R.id.chkIUnd);
			chkIUnd.setOnCheckedChangeListener(new PulsaCheck());

			chkTrz = (CheckBox) findViewById(R.id.chkTrz);

			chkVal = (CheckBox) findViewById(R.id.chkVal);
			// Only a user click runs this handler; setChecked from InicioPantalla does not.
			// Checking enables spVal and forces chkITar and chkIImp on, which through PulsaCheck
			// adds 7 and 8 to piCuerpo; unchecking clears and disables them, subtracting the same.
			chkVal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean checked = ((CheckBox) v).isChecked();
					if (checked == true) {
						spVal.setEnabled(true);
						chkITar.setEnabled(true);
						chkIImp.setEnabled(true);
						chkITar.setChecked(true);
						chkIImp.setChecked(true);
					} else if (checked == false) {
						spVal.setEnabled(false);
						chkITar.setChecked(false);
						chkIImp.setChecked(false);
						chkITar.setEnabled(false);
						chkIImp.setEnabled(false);
					}
				}
			});

			chkAgru = (CheckBox) findViewById(R.id.chkAgru);
			// Same pattern for the grouping filter: checking enables spAgru and turns on chkIAgru
			// and chkIResto, adding 4 and 7 to piCuerpo; unchecking removes them.
			chkAgru.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean checked = ((CheckBox) v).isChecked();
					if (checked == true) {
						spAgru.setEnabled(true);
						chkIAgru.setEnabled(true);
						chkIResto.setEnabled(true);
						chkIAgru.setChecked(true);
						chkIResto.setChecked(true);
					} else if (checked == false) {
						spAgru.setEnabled(false);
						chkIAgru.setChecked(false);
						chkIResto.setChecked(false);
						chkIAgru.setEnabled(false);
						chkIResto.setEnabled(false);
					}
				}
			});

			btnSalir = (Button) findViewById(R.id.btnSalir);
			btnSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Salida();
				}
			});

			btnOK = (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					RecargaLis();
				}
			});

			// With piRecarga 7 the title reads Recarga (007); numbers over 999 keep all their
			// digits.
			lblTitulo.setText("Recarga (" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")");

			// ENVENTOS CHECK
			EnventosCheck();

			// FILTROS
			btnParam = (Button) findViewById(R.id.btnParam);
			btnParam.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Filtros(true);
				}
			});

			// INICIO VARIABLES y DATOS
			if (AbrirBD()) {
				// CargaGestores must run first, since CargaGenerales and CargaAgente use the
				// managers it builds.
				CargaGestores();
				if (CargaGenerales()) {
					piAge = oGeneral.getAge();
					// With agent 0, or no agent row, the spinners stay unset and InicioPantalla
					// never runs; a message closes the screen.
					if (piAge != 0) {
						if (CargaAgente()) {
							// The spinners are created here and must exist before InicioPantalla
							// and Filtros, which enable and select them.
							CargaSpinnerVal();
							CargaSpinnerAgru();

							// Must be set before InicioPantalla, whose rbPan.setChecked call
							// triggers the radio listener that reads pcTipoTRZ; a function string
							// shorter than 13 characters throws here and the catch reports it.
							pcTipoTRZ = oGeneral.getFun().substring(12, 13);
							InicioPantalla();
						} else {
							DialogoAviso("Listado recarga", "Error leyendo agente", "", false, true, true);
						}
					} else {
						DialogoAviso("Listado recarga", "Error leyendo agente", "", false, true, true);
					}
				} else {
					DialogoAviso("Listado recarga", "Error leyendo generales", "", false, true, true);
				}
			} else {
				DialogoAviso("Listado recarga", "No existe Base de Datos", "", false, true, true);
			}
		} catch (Exception e) {
			DialogoAviso("Listado recarga", "Error cargando agentes", e.getMessage(), false, true, true);
		}
	}

	/**
	 * Inicio de la pantalla con valores por defecto o leidos de los parametros guardados
	 */
	private void InicioPantalla() {

		// FORMA DE LISTAR
		rbPan.setChecked(true);
		chkTrz.setChecked(false);
		// MOSTRAR: Desc, Cod y Existencias
		rbCod.setChecked(true);
		chkAgru.setChecked(false);
		spAgru.setEnabled(false);
		chkVal.setChecked(false);
		spVal.setEnabled(false);

		// Inicio valores variables de impresora
		chkICod.setEnabled(false);
		// piCuerpo restarts at 0 and the checkbox changes below rebuild it. With LIN starting "12"
		// and no press flag, checking chkICod fires PulsaCheck for 13 and the assignment below
		// sets 13 whether or not it fired; chkIDes and chkIExi then add 21 and 8 if they change
		// state, giving 42.
		piCuerpo = 0;
		if (oAgente.getIMP().substring(12, 13).trim().equals("1")) {
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
			if (oAgente.getLIN().substring(20, 21).equals("1")) {
				plUSUImpPress = true;
			}
			chkICod.setEnabled(true);
			chkICod.setChecked(true);
			if (plUSUImpPress == false)
				piCuerpo = piUSUCod + 1;
			else
				piCuerpo = piUSUCod + 5;
		} else
			chkICod.setChecked(false);

		chkIDes.setChecked(true);
		chkIExi.setChecked(true);

		if (pcTipoTRZ.trim().equals("0"))
			lyTrz.setVisibility(View.GONE);

		// Tariff, amount, group and rest fields start disabled because chkVal and chkAgru start
		// unchecked; only their click handlers enable them.
		chkITar.setEnabled(false);
		chkIImp.setEnabled(false);
		chkIAgru.setEnabled(false);
		chkIResto.setEnabled(false);

		// lee parametros de configuracion previa y los aplica
		if (LeeParamShared()) {
			// ORDEN
			if (pcSSOrden.trim().equals("1")) {
				// pcSSOrden values 1 to 5 select rbCod, rbDes, rbFam, rbEnt or rbGrup; any other
				// value falls back to rbCod.
				rbCod.setChecked(true);
			} else if (pcSSOrden.trim().equals("2")) {
				rbDes.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("3")) {
				rbFam.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("4")) {
				rbEnt.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("5")) {
				rbGrup.setChecked(true);
				rbCod.setChecked(false);
			} else
				rbCod.setChecked(true);

			// MOSTRAR
			chkICod.setChecked(plSSICod);
			// Each restored state that differs from the current one fires PulsaCheck, so piCuerpo
			// follows the restored set of fields.
			chkIDes.setChecked(plSSIDes);
			chkIExi.setChecked(plSSIExi);
			chkIAgru.setChecked(plSSIAgru);
			chkIResto.setChecked(plSSIResto);
			chkITar.setChecked(plSSITar);
			chkIImp.setChecked(plSSIImp);
			chkIUnd.setChecked(plSSIUnd);
			chkVal.setChecked(plSSVal);
			// A saved spinner index is applied only when its checkbox was saved checked; otherwise
			// the spinner keeps position 0.
			if (chkVal.isChecked())
				spVal.setSelection(piSSpVal);
			chkAgru.setChecked(plSSAgru);
			if (chkAgru.isChecked())
				spAgru.setSelection(piSSpAgru);
			chkTrz.setChecked(plSSTrz);
			// Locking every option reuses the restored setup as is; btnParam unlocks them again
			// with Filtros(true).
			Filtros(false); // Desactivo filtros
		} else
			// Si no hay parametros muestro la ventana de filtros
			Filtros(true);
	}

	/**
	 * Caption de pantalla o impresora
	 * 
	 * @param lPantalla
	 *            Si es true pone pantalla, en otro caso impresora
	 */
	private void Pantalla(boolean lPantalla) {
		// Only renews the caption; the output choice itself is read from rbImp in RecargaLis.
		if (lPantalla == true)
			lblPI.setText("Pantalla");
		else
			lblPI.setText("Impresora");
	}

	/***
	 * Cargo los spinner de tipo de valoracion
	 */
	private void CargaSpinnerVal() {

		// Creo el rellenoValoracion para el spinner
		try {
			// The six labels sit at positions 0 to 5; RecargaLis sends the label text as Val while
			// GrabaParamShared stores the position, so Tarifa-3 is sent as "Tarifa-3" and saved as
			// 2.
			spVal = (Spinner) findViewById(R.id.spval);
			List<String> list = new ArrayList<String>();
			list.add("Tarifa-1");
			list.add("Tarifa-2");
			list.add("Tarifa-3");
			list.add("Tarifa-4");
			list.add("Tarifa-5");
			list.add("Tarifa-6");
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spVal.setAdapter(dataAdapter);
		} catch (Exception e) {
			DialogoAviso("Listado recarga", "Error cargando spinnerVal", e.getMessage(), false, true, true);
		}
	}

	/***
	 * Cargo los spinner de tipo agrupado
	 */
	private void CargaSpinnerAgru() {

		// Creo el rellenoAgrupado para el spinner
		try {
			// Consumo is position 0; unlike the tariff, RecargaLis sends the selected label as
			// Agru even when chkAgru is unchecked.
			spAgru = (Spinner) findViewById(R.id.spagru);
			List<String> list = new ArrayList<String>();
			list.add("Consumo");
			list.add("Comercial");
			list.add("Logistica");
			list.add("Almacenaje");
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spAgru.setAdapter(dataAdapter);
		} catch (Exception e) {
			DialogoAviso("Listado recarga", "Error cargando spinnerAgru", e.getMessage(), false, true, true);
		}
	}

	/**
	 * Eventos del grupo pantalla/impresora
	 */
	private void EnventosCheck() {
		// Fires on every change of the screen/printer group, including rbPan.setChecked(true) in
		// InicioPantalla; it renews the caption and keeps the trace section hidden when pcTipoTRZ
		// is "0".
		rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rbPan.isChecked()) {
					Pantalla(true);
					if (pcTipoTRZ.trim().equals("0"))
						lyTrz.setVisibility(View.GONE);
				} else if (rbImp.isChecked()) {
					Pantalla(false);
					if (pcTipoTRZ.trim().equals("0"))
						lyTrz.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * LLama a la clase para realizar el listado de recarga
	 */
	private void RecargaLis() {
		// Ord becomes "1" to "5" for the checked order button or stays "0" if none is checked; Val
		// stays "0" unless chkVal is checked; TRZ is "1" or "0".
		String cOrden = "0";
		String cVal = "0";
		String cAgru = "";
		String cVerTRZ = "0";
		String cCampos = "";
		Intent intent;

		// CAPTURO Orden
		if (rbCod.isChecked())
			cOrden = "1";
		else if (rbDes.isChecked())
			cOrden = "2";
		else if (rbFam.isChecked())
			cOrden = "3";
		else if (rbEnt.isChecked())
			cOrden = "4";
		else if (rbGrup.isChecked())
			cOrden = "5";

		// CAPTURO Valoracion
		if (chkVal.isChecked()) {
			cVal = spVal.getSelectedItem().toString().trim();
		}

		// CAPTURO Agrupado
		cAgru = spAgru.getSelectedItem().toString().trim();

		// CAPTURO Trazos
		if (chkTrz.isChecked()) {
			cVerTRZ = "1";
		}

		// CAPTURO Campos imagen: un digito 1/0 por campo
		// Cod, Des, Exi, Agru, Resto, Tar, Imp, Und
		if (chkICod.isChecked()) {
			// One digit per field in the fixed order below; with only chkIDes and chkIExi checked
			// the string is 01100000.
			cCampos += "1";
		} else
			cCampos += "0";
		if (chkIDes.isChecked()) {
			cCampos += "1";
		} else
			cCampos += "0";
		if (chkIExi.isChecked()) {
			cCampos += "1";
		} else
			cCampos += "0";
		if (chkIAgru.isChecked()) {
			cCampos += "1";
		} else
			cCampos += "0";
		if (chkIResto.isChecked()) {
			cCampos += "1";
		} else
			cCampos += "0";
		if (chkITar.isChecked()) {
			cCampos += "1";
		} else
			cCampos += "0";
		if (chkIImp.isChecked()) {
			cCampos += "1";
		} else
			cCampos += "0";
		if (chkIUnd.isChecked()) {
			cCampos += "1";
		} else
			cCampos += "0";

		// Printer output starts without confirmation; both paths save the options first, so the
		// next opening of this screen restores them.
		if (rbImp.isChecked()) {
			// Guardo parmetros
			GrabaParamShared();
			Intent imp = new Intent(FrmAcotaRecarga.this, FrmImpriRecarga.class);
			Bundle bundle2 = new Bundle();
			bundle2.putInt("Recarga", piRecarga); // Recarga
			bundle2.putString("Ord", cOrden);
			bundle2.putString("Val", cVal);
			bundle2.putString("Agru", cAgru);
			bundle2.putString("TRZ", cVerTRZ);
			bundle2.putString("Camp", cCampos);
			imp.putExtras(bundle2);
			startActivity(imp);
		} else {
			// With lYesNo and lParada true this call returns only after Si or No has set plResul,
			// so the test below sees the answer; lSalida false keeps this screen open.
			DialogoAviso("Recarga PANTALLA", "", "\u00bfConfirma listado?", true, true, false);
			if (plResul) {
				// Guardo parmetros
				GrabaParamShared();

				// Llamo a la vista
				intent = new Intent(FrmAcotaRecarga.this, FrmListaRecarga.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Recarga", piRecarga); // Recarga
				bundle.putString("Ord", cOrden);
				bundle.putString("Val", cVal);
				bundle.putString("Agru", cAgru);
				bundle.putString("TRZ", cVerTRZ);
				bundle.putString("Camp", cCampos);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 ********************************************************
	 * AUXILIARES
	 ********************************************************
	 */

	/**
	 * Abre BD
	 * 
	 * @return True si logra la conexion, False en otro caso
	 */
	public boolean AbrirBD() {
		// getWritableDatabase opens the database through the GestorBD helper; any exception
		// returns false and onCreate shows the no-database message.
		boolean lSALRes = true;
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
			lSALRes = false;
		}
		return lSALRes;
	}

	/**
	 * Funcion para inicializar los manejadores de bases de datos
	 * 
	 * @return True si todo va bien False en otro caso
	 */
	private boolean CargaGestores() {
		boolean lSALRes = true;

		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
		} catch (Exception e) {
			lSALRes = false;
		}
		return lSALRes;
	}

	/**
	 * Carga generales
	 * 
	 * @return True si todo esta correcto, False en otro caso
	 */
	private boolean CargaGenerales() {
		boolean lResul = true;

		// Lee general y pone variables globales
		try {
			// A null record and a thrown exception are both reported as false.
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral == null)
				lResul = false;
		} catch (Exception e) {
			lResul = false;
		}
		return lResul;
	}

	/**
	 * Carga datos del agente
	 * 
	 * @return True si todo bien, False en otro caso
	 */
	private boolean CargaAgente() {
		boolean lResul = true;

		try {
			// The agent is looked up by the agent number held in the general record; a null result
			// or an exception gives false.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente == null)
				lResul = false;
		} catch (Exception e) {
			lResul = false;
		}
		return lResul;
	}

	/**
	 * Salida de la actividad, cierre de BD y finish
	 */
	private void Salida() {
		// Closes the database and its helper when they were opened, then finishes the activity.
		if (db != null) {
			db.close();
			myBDAdapter.close();
		}
		finish();
		setResult(RESULT_OK);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The isOpen check skips the close when Salida has already closed the database.
		if (db != null && db.isOpen()) {
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * Funcion convierte un string a un integer
	 * 
	 * @param cValor
	 *            Stirng a convertir
	 * @return El valor transformado a integer, 0 en otro caso
	 */
	private int StringToInteger(String cValor) {
		int iRes;
		try {
			// Commas become dots before parsing, so "1,5" becomes "1.5", which parseInt rejects,
			// giving 0, while " 12" gives 12; only NumberFormatException is caught, so a null
			// argument still throws.
			iRes = Integer.parseInt(cValor.trim().replace(",", "."));
		} catch (NumberFormatException nfe) {
			iRes = 0;
		}
		return iRes;
	}

	/**
	 * Dialogo de aviso generico
	 * 
	 * @param cTitu
	 *            Texto del titulo
	 * @param cMensaje
	 *            Mensaje a mostrar
	 * @param cMensaje2
	 *            Mensaje 2 a mostrar
	 * @param lYesNo
	 *            Si muestra botones SI/NO en lugar de Aceptar
	 * @param lParada
	 *            Parada o no del dialogo
	 * @param lSalida
	 *            Salida al finalizar no
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {

		// The handler is built for yes/no dialogs and for dialogs that wait, since their buttons
		// end the wait.
		if (lYesNo || lParada) {
			// BOTONES YES NO
			handler = new Handler(new Handler.Callback() {
				// Every message sent here throws; the throw escapes the nested Looper.loop below
				// and is caught there, which is how a waiting dialog hands control back to its
				// caller.
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}

		// COMPONENTES
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so back or an outside tap cannot close it without a button, which would
		// leave a waiting call inside its loop.
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);

		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

		// lYesNo picks either the Si/No pair or the single Aceptar button; the hidden set keeps
		// its listeners but cannot be pressed.
		if (!lYesNo) { // Not SI NO
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		} else {
			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);
		}

		// ACCIONES
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				plResul = false;
				// plResul is set before the message is sent, because the message unwinds the loop
				// and the caller reads plResul immediately after.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Aceptar sends the message only for a waiting dialog; lSalida then closes the
				// screen through Salida, as every error message in onCreate requests.
				if (lParada)
					handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
				if (lSalida) {
					Salida();
				}
			}
		});

		// Mostramos el CustomDialog
		customDialog.show();

		// Y PONEMOS UNA ESPERA INFINITA
		if (lParada) {
			// While this method waits, the nested loop keeps processing drawing and input events
			// so the dialog stays responsive; it returns when a button's message makes the handler
			// throw.
			try {
				Looper.loop(); // loop until a runtime exception
			} catch (RuntimeException e2) {
			}
		}
	}

	/**
	 * Oculta teclado de pantalla
	 */
	private void OcultaTeclado() {
		// The always-hidden mode stops the keyboard showing when the window gains focus; the
		// explicit hide covers a keyboard already open for a focused view and is skipped when
		// nothing has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View cur_focus = this.getCurrentFocus();
		if (cur_focus != null) {
			inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
		}
	}

	/**
	 * Funcion activa o desactiva filtros
	 * 
	 * @param lActiva
	 *            Si es true activa filtros, en otro caso los desactiva
	 */
	private void Filtros(boolean lActiva) {
		// Orden
		rbDes.setEnabled(lActiva);
		// Enabling also turns on spVal and spAgru regardless of chkVal and chkAgru; disabling
		// locks every option so the restored setup is used unchanged.
		rbCod.setEnabled(lActiva);
		rbFam.setEnabled(lActiva);
		rbEnt.setEnabled(lActiva);
		rbGrup.setEnabled(lActiva);
		// Campos imagen
		chkICod.setEnabled(lActiva && oAgente.getIMP().substring(12, 13).trim().equals("1"));
		chkIDes.setEnabled(lActiva);
		chkIExi.setEnabled(lActiva);
		chkIAgru.setEnabled(lActiva);
		chkIResto.setEnabled(lActiva);
		chkITar.setEnabled(lActiva);
		chkIImp.setEnabled(lActiva);
		chkIUnd.setEnabled(lActiva);

		// Filtros
		chkVal.setEnabled(lActiva);
		chkAgru.setEnabled(lActiva);
		chkTrz.setEnabled(lActiva);
		spVal.setEnabled(lActiva);
		spAgru.setEnabled(lActiva);
	}

	/**
	 * Lee los datos con los que se lanzo el listado la ultima vez
	 * 
	 * @return True si hay algun parametro marcado guardado, False en otro caso
	 */
	private boolean LeeParamShared() {
		// Reads what GrabaParamShared wrote under the same keys in the private "recarga"
		// preferences.
		try {
			SharedPreferences prefe = getSharedPreferences("recarga", Context.MODE_PRIVATE);
			// Campos de la imagen
			plSSICod = prefe.getBoolean("chkICod", false);
			plSSIDes = prefe.getBoolean("chkIDes", false);
			plSSIExi = prefe.getBoolean("chkIExi", false);
			plSSIAgru = prefe.getBoolean("chkIAgru", false);
			plSSIResto = prefe.getBoolean("chkIResto", false);
			plSSITar = prefe.getBoolean("chkITar", false);
			plSSIImp = prefe.getBoolean("chkIImp", false);
			plSSIUnd = prefe.getBoolean("chkIUnd", false);
			// Valoracion, agrupado y trazos
			plSSVal = prefe.getBoolean("chkVal", false);
			plSSAgru = prefe.getBoolean("chkAgru", false);
			plSSTrz = prefe.getBoolean("chkTrz", false);

			// Spinner positions default to 1 when absent, but are applied only when the matching
			// checkbox was saved checked.
			piSSpVal = prefe.getInt("spVal", 1);
			piSSpAgru = prefe.getInt("spAgru", 1);

			pcSSOrden = prefe.getString("orden", "1");

			// True if any saved checkbox is true; with nothing saved every default is false, so
			// InicioPantalla opens with the options unlocked.
			return (plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp || plSSIUnd || plSSVal || plSSAgru || plSSTrz);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Graba Parametros de la llamada para poder volver a lanzarlos de nuevo
	 */
	private void GrabaParamShared() {
		// Order codes match RecargaLis, except that with no order button checked this saves "1"
		// instead of "0".
		String cOrden = "1";

		try {
			if (rbCod.isChecked())
				cOrden = "1";
			else if (rbDes.isChecked())
				cOrden = "2";
			else if (rbFam.isChecked())
				cOrden = "3";
			else if (rbEnt.isChecked())
				cOrden = "4";
			else if (rbGrup.isChecked())
				cOrden = "5";

			SharedPreferences prefe = getSharedPreferences("recarga", Context.MODE_PRIVATE);
			// commit writes synchronously before the next activity starts; spinner positions are
			// zero based, and any exception is swallowed so saving never stops the listing.
			prefe.edit().putBoolean("chkICod", chkICod.isChecked()).putBoolean("chkIDes", chkIDes.isChecked()).putBoolean("chkIExi", chkIExi.isChecked()).putBoolean("chkIAgru", chkIAgru.isChecked())
					.putBoolean("chkIResto", chkIResto.isChecked()).putBoolean("chkITar", chkITar.isChecked()).putBoolean("chkIImp", chkIImp.isChecked()).putBoolean("chkIUnd", chkIUnd.isChecked())
					.putBoolean("chkVal", chkVal.isChecked()).putBoolean("chkAgru", chkAgru.isChecked()).putBoolean("chkTrz", chkTrz.isChecked()).putInt("spVal", spVal.getSelectedItemPosition())
					.putInt("spAgru", spAgru.getSelectedItemPosition()).putString("orden", cOrden).commit();
		} catch (Exception e) {

		}
	}

	/**
	 ********************************************************
	 * EVENTOS
	 ********************************************************
	 */
	class PulsaCheck implements CheckBox.OnCheckedChangeListener {
		/**
		 * Adds a fixed amount to piCuerpo on check and subtracts it on uncheck, so the total is
		 * the sum over checked fields: chkICod piUSUCod+1 (or +5 with plUSUImpPress), chkIDes 21,
		 * chkIExi 8, chkIAgru 4, chkIResto 7, chkITar 7, chkIImp 8, chkIUnd 4. With piUSUCod 12
		 * and every field checked: 13+21+8+4+7+7+8+4 = 72.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// plUSUImpPress is set in InicioPantalla before chkICod is first checked, so the
			// amount added and the amount later removed are the same.
			if (buttonView == chkICod) {
				if (plUSUImpPress == false) {
					if (isChecked)
						piCuerpo += piUSUCod + 1;
					else
						piCuerpo -= (piUSUCod + 1);
				} else {
					if (isChecked)
						piCuerpo += piUSUCod + 5;
					else
						piCuerpo -= (piUSUCod + 5);
				}

			}
			if (buttonView == chkIDes) {
				if (isChecked == true)
					piCuerpo += 21;
				else
					piCuerpo -= 21;
			}
			if (buttonView == chkIExi) {

				if (isChecked == true)
					piCuerpo += 8;
				else
					piCuerpo -= 8;

			}
			if (buttonView == chkIAgru) {

				if (isChecked == true)
					piCuerpo += 4;
				else
					piCuerpo -= 4;

			}
			if (buttonView == chkIResto) {

				if (isChecked == true)
					piCuerpo += 7;
				else
					piCuerpo -= 7;

			}
			if (buttonView == chkITar) {

				if (isChecked == true)
					piCuerpo += 7;
				else
					piCuerpo -= 7;

			}
			if (buttonView == chkIImp) {

				if (isChecked == true)
					piCuerpo += 8;
				else
					piCuerpo -= 8;

			}
			if (buttonView == chkIUnd) {

				if (isChecked == true)
					piCuerpo += 4;
				else
					piCuerpo -= 4;

			}
			int pi = piCuerpo;
		}
	}
}
