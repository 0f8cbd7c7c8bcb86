/*
 * Loads ARTIMG image rows either for a lot, when "CodigoLote" is present, or for an article and
 * presentation. It shows them one per page with ArtImgAdapter in an ExtendedViewPager. Both
 * queries share a suffix that drops rows with a blank file name and puts the default image first.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ArtImgAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.ArtImg;
import welrozo.beans.MdShared;
import welrozo.zoom.ExtendedViewPager;

/**
 * The pictures of an article ("ARTICULOS", "Presentacion") or of a promotional lot ("CodigoLote",
 * the ARTIMG rows of family 10000), the default one first, one page each with zoom.
 */
public class FrmGaleria extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_galeria);
		setTitle("Imagenes");
		Bundle bundle = getIntent().getExtras();
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		String cQuery, cTitulo;
		String[] aArgs;
		// The lot key takes precedence over the article. The lot code is stored as text, so it is
		// trimmed and cast to an integer to compare with the lot number.
		if (bundle.containsKey("CodigoLote")) {
			int iLote = bundle.getInt("CodigoLote");
			// For example, lot 42 gets the title "Lote 000042".
			cTitulo = "Lote " + String.format(Locale.getDefault(), "%06d", iLote);
			cQuery = "SELECT * FROM ARTIMG WHERE fiArtImgFam = 10000 AND CAST(trim(fcArtImgCod) AS INTEGER) = ?";
			aArgs = new String[]{String.valueOf(iLote)};
		} else {
			String cArt = bundle.getString("ARTICULOS", "");
			int iPres = bundle.getInt("Presentacion");
			cTitulo = cArt.trim() + " / " + String.format(Locale.getDefault(), "%03d", iPres);
			cQuery = "SELECT * FROM ARTIMG WHERE fcArtImgCod = ? AND fiArtImgPrese = ?";
			// The trimmed article code goes through MdShared.LPAD with width 15 before it is
			// matched.
			aArgs = new String[]{MdShared.LPAD(cArt.trim(), 15), String.valueOf(iPres)};
		}
		ArrayList<ArtImg> lista = new ArrayList<>();
		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		// Both queries end in a WHERE condition, so this " AND" suffix fits either one. Sorting
		// fcArtImgPredet descending puts the default-marked row first.
		Cursor c = db.rawQuery(cQuery + " AND trim(fcArtImgFich) <> '' ORDER BY fcArtImgPredet DESC", aArgs);
		while (c.moveToNext()) {
			// Columns are read by position from SELECT *, so this constructor call depends on
			// ARTIMG's column order.
			lista.add(new ArtImg(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6)));
		}
		c.close();
		db.close();
		myBDAdapter.close();
		((TextView) findViewById(R.id.tvTitulo)).setText(cTitulo + "  (" + lista.size() + " imagenes)");
		((ExtendedViewPager) findViewById(R.id.view_pager)).setAdapter(new ArtImgAdapter(this, lista));
	}
}
