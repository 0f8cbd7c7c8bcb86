/*
 * Builds the options screen from two static tables: each OPCIONES row becomes a CheckBox and each
 * GRUPOS row becomes a titled RadioGroup. In both cases the preference key is held in the view's
 * tag. Grabar walks the same views through lista_chk and lista_rg, so that tag is the only link
 * between a control and its key. The two delays and the printer fields are handled through fixed
 * views. Saving checks the numeric fields first, commits everything at once and returns result 1.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parámetros del terminal: las opciones de las preferencias "parametros" que leen las pantallas.
 */
public class FrmVPParam extends Activity {

	/** Key, label and default ("1" = true) of each option. */
	static final String[][] OPCIONES = {
			{"sdBD", "Ficheros en la carpeta de la base de datos (SD)", "0"},
			{"sdGPS", "Servicio GPS", "0"},
			{"ean", "Lectura de código EAN", "0"},
			{"siPDF", "Documentos en PDF", "0"},
			{"catalogo", "Catálogo", "1"},
			{"resumida", "Descripción resumida de artículos", "0"},
			{"recordar", "Recordar la última búsqueda", "0"},
			{"comienza", "Búsqueda de artículos: comienza por", "0"},
			{"clicomienza", "Búsqueda de clientes: comienza por", "0"},
			{"simple", "Artículos sin presentaciones", "0"},
			{"codartcata", "Código en el catálogo", "0"},
			{"recufilcata", "Recuperar filtros del catálogo", "0"},
			{"MaxUV", "Calcular máximo de unidades de venta", "1"},
			{"LinNoTRZ", "Líneas sin trazabilidad en ventas", "0"},
			{"LinNoTRZRec", "Líneas sin trazabilidad en recargas", "0"},
			{"chkAutoSinTRZ", "Sin trazabilidad automático", "0"},
			{"EanExce", "Exceso de cantidad por EAN en ventas", "0"},
			{"EanExceRec", "Exceso de cantidad por EAN en recargas", "0"},
			{"Ordtrz", "Ordenar lotes", "0"},
			{"trzlista", "Lotes en lista", "0"},
			{"tarifaDEV", "Forzar tarifa", "0"},
			{"ModFicha", "Modificar importes en la ficha", "0"},
			{"fichaColor", "Ficha en color", "1"},
	};

	/** Title, then key and label of each choice: the chosen key is stored true, the others false. */
	static final String[][] GRUPOS = {
			{"Orden de artículos", "descripcion", "Descripción", "codigo", "Código", "familia", "Familia"},
			{"Orden de clientes", "nomf", "Nombre fiscal", "nomc", "Nombre comercial", "clicod", "Código", "clidir", "Dirección"},
			{"Orden de la estadística", "codest", "Código", "desest", "Descripción", "famest", "Familia", "ultest", "Última venta"},
			{"Orden de la ficha", "codFich", "Código", "desFich", "Descripción", "famFich", "Familia"},
			{"Orden de la recarga", "RecDes", "Descripción", "RecCod", "Código", "RecFam", "Familia", "RecDiv", "División", "RecCar", "Carga", "RecSec", "Sección"},
			{"Orden de la regularización", "cmdes", "Descripción", "cmcod", "Código", "cmtip", "Tipo"},
	};

	/**
	 * These are both the spinner entries and the values stored as DEVICE_TYPE, so the index of the
	 * selected entry maps straight to the stored string.
	 */
	static final String[] TIPOS = {"BLUETOOTH", "SERIAL", "TCPIP"};

	/**
	 * Both lists are filled by PintaOpciones in table order and read back by Grabar; a control
	 * built any other way would not be saved.
	 */
	private final ArrayList<CheckBox> lista_chk = new ArrayList<CheckBox>();
	private final ArrayList<RadioGroup> lista_rg = new ArrayList<RadioGroup>();
	private EditText etRetardoBT, etRetardoBTli, etDeviceName, etDeviceAddress, etDeviceIP, etDevicePort;
	private Spinner spDeviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpparam);

		etRetardoBT     = (EditText) findViewById(R.id.etRetardoBT);
		etRetardoBTli   = (EditText) findViewById(R.id.etRetardoBTli);
		etDeviceName    = (EditText) findViewById(R.id.etDeviceName);
		etDeviceAddress = (EditText) findViewById(R.id.etDeviceAddress);
		etDeviceIP      = (EditText) findViewById(R.id.etDeviceIP);
		etDevicePort    = (EditText) findViewById(R.id.etDevicePort);
		spDeviceType    = (Spinner) findViewById(R.id.spDeviceType);
		spDeviceType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TIPOS));

		PintaOpciones();

		findViewById(R.id.btnGrabar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Grabar();
			}
		});
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void PintaOpciones() {
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		LinearLayout ly = (LinearLayout) findViewById(R.id.lyOpciones);

		for (String[] op : OPCIONES) {
			CheckBox chk = new CheckBox(this);
			chk.setText(op[1]);
			chk.setTag(op[0]);
			// A key that was never saved takes the table default, where "1" means checked.
			chk.setChecked(prefe.getBoolean(op[0], op[2].equals("1")));
			ly.addView(chk);
			lista_chk.add(chk);
		}
		for (String[] gr : GRUPOS) {
			TextView tv = new TextView(this);
			tv.setText(gr[0]);
			ly.addView(tv);
			RadioGroup rg = new RadioGroup(this);
			// Key and label come in pairs from index 1. For "Orden de artículos", i = 1, 3, 5
			// gives the keys descripcion, codigo and familia, with their labels at i + 1.
			for (int i = 1; i < gr.length; i += 2) {
				RadioButton rb = new RadioButton(this);
				// RadioGroup.check and getCheckedRadioButtonId work by id, and a view created in
				// code has none until one is given.
				rb.setId(View.generateViewId());
				rb.setText(gr[i + 1]);
				rb.setTag(gr[i]);
				rg.addView(rb);
				// The first choice is checked as a fallback, and any later choice stored true
				// replaces it, since checking another id in the group unchecks the previous one.
				// If several are stored true, the last of them stays checked.
				if (i == 1 || prefe.getBoolean(gr[i], false)) rg.check(rb.getId());
			}
			ly.addView(rg);
			lista_rg.add(rg);
		}

		etRetardoBT.setText(String.valueOf(prefe.getInt("retardobt", 0)));
		etRetardoBTli.setText(String.valueOf(prefe.getInt("retardobtli", 0)));
		// indexOf returns -1 for a stored value that isn't in TIPOS, and Math.max turns that into
		// index 0, BLUETOOTH.
		spDeviceType.setSelection(Math.max(0, Arrays.asList(TIPOS).indexOf(prefe.getString("DEVICE_TYPE", "BLUETOOTH"))));
		etDeviceName.setText(prefe.getString("DEVICE_NAME", ""));
		etDeviceAddress.setText(prefe.getString("DEVICE_ADDRESS", ""));
		etDeviceIP.setText(prefe.getString("DEVICE_IP_ADDRESS", ""));
		etDevicePort.setText(String.valueOf(prefe.getInt("DEVICE_PORT", 0)));
	}

	private void Grabar() {
		int iRetardo, iRetardoLi, iPuerto;
		try {
			// The "0" prefix makes an empty field read as 0: "" becomes "0" and gives 0, while
			// "250" becomes "0250" and gives 250. A sign, other non-digits or a value beyond int
			// range still throw.
			iRetardo   = Integer.parseInt("0" + etRetardoBT.getText().toString().trim());
			iRetardoLi = Integer.parseInt("0" + etRetardoBTli.getText().toString().trim());
			iPuerto    = Integer.parseInt("0" + etDevicePort.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Retardos y puerto deben ser numéricos", Toast.LENGTH_LONG).show();
			return;
		}

		SharedPreferences.Editor editor = getSharedPreferences("parametros", Context.MODE_PRIVATE).edit();
		// The tag is the key assigned in PintaOpciones.
		for (CheckBox chk : lista_chk) editor.putBoolean((String) chk.getTag(), chk.isChecked());
		for (RadioGroup rg : lista_rg) {
			for (int i = 0; i < rg.getChildCount(); i++) {
				RadioButton rb = (RadioButton) rg.getChildAt(i);
				// Every choice of each group is written: the checked one as true and all the
				// others as false, which overwrites any earlier value.
				editor.putBoolean((String) rb.getTag(), rb.getId() == rg.getCheckedRadioButtonId());
			}
		}
		editor.putInt("retardobt", iRetardo)
				.putInt("retardobtli", iRetardoLi)
				.putString("DEVICE_TYPE", (String) spDeviceType.getSelectedItem())
				.putString("DEVICE_NAME", etDeviceName.getText().toString().trim())
				.putString("DEVICE_ADDRESS", etDeviceAddress.getText().toString().trim())
				.putString("DEVICE_IP_ADDRESS", etDeviceIP.getText().toString().trim())
				.putInt("DEVICE_PORT", iPuerto)
				.commit();
		// Result 1 tells the caller that the parameters were saved.
		setResult(1);
		finish();
	}
}
