/*
 * Lists the objective types present in OBJETIVOS and opens FrmObjetivos for the one tapped.
 * onCreate reads the distinct trimmed type codes and keeps only those from 1 to 7. It fills aTipos
 * and the displayed names in step, so a list position maps straight to its type code. The database
 * is closed before the list is shown.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Choice of the kind of objectives to review: the types (1-7) present in OBJETIVOS, each opening
 * FrmObjetivos with its "objetivo".
 */
public class FrmEligeObjetivos extends Activity {

	/**
	 * Names indexed by type code. Index 0 is unused, so codes 1 to 7 index the array directly.
	 */
	static final String[] pcTipos = {"", "Ventas por fabricante", "Ventas por articulo", "Objetivos de articulos",
			"Objetivos manuales", "Caducados", "Objetivos personalizados", "Altas de clientes"};
	/**
	 * Type codes in the same order as the displayed names.
	 */
	private final ArrayList<Integer> aTipos = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_eligeobjetivos);
		setTitle("Objetivos");
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		ArrayList<String> aNombres = new ArrayList<>();
		// ORDER BY 1 sorts by the trimmed text, so the order is textual; for single-digit codes
		// this matches numeric order.
		Cursor c = db.rawQuery("SELECT DISTINCT TRIM(FCOBJTIP) FROM OBJETIVOS ORDER BY 1", null);
		while (c.moveToNext()) {
			int iTipo = MdShared.StringToInteger(c.getString(0));
			// Any code outside 1 to 7 is skipped, which keeps the pcTipos lookup within the
			// array's bounds.
			if (iTipo >= 1 && iTipo <= 7) {
				aTipos.add(iTipo);
				aNombres.add(pcTipos[iTipo]);
			}
		}
		c.close();
		db.close();
		myBDAdapter.close();
		ListView lv = (ListView) findViewById(R.id.lvLineas);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, aNombres));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
				i.putExtra("objetivo", aTipos.get(position));
				i.putExtra("aviso", 0);
				startActivity(i);
			}
		});
	}
}
