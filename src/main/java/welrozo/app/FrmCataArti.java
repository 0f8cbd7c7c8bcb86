/*
 * Loads the catalogue query's rows into memory and pages through them with a ViewPager, one page
 * per article. A label shows the page number. Page changes can save the position in the
 * "parametros" prefs. The Seleccionar button passes the current article to FrmConsuArt.Elige. When
 * that succeeds, the calling catalogue screens are closed through their static references, then
 * this one. Info opens FrmInfoArt for the current page.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * The catalogue's article sheets, one page each with its picture: the list FrmSubFyArt shows
 * ("Consulta", from "posicion") or the one FrmCatalogo's extras select ("Vista Imagen"). The page
 * is remembered (posiArt, and posiCata for FrmSubFyArt) when the catalogue keeps its position.
 * "Seleccionar" picks the article for the screen that waits for it and closes the catalogue.
 */
public class FrmCataArti extends Activity {

	/**
	 * Each entry holds the code, the presentation as text, the trimmed description or "", and the
	 * image file name or "". The adapter, the label and the buttons all index this list by pager
	 * position.
	 */
	private final ArrayList<String[]> aArticulos = new ArrayList<>();
	private ViewPager pager;
	private TextView tvPosicion;
	private boolean plDeSubFyArt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_cataarti);
		setTitle("Catalogo");
		Bundle b = getIntent().getExtras();
		// Only the presence of the "Consulta" key counts here, not its value.
		plDeSubFyArt = b.containsKey("Consulta");
		final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		final boolean lRecordar = prefe.getBoolean("catalogo", true);

		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		ArrayList<String> aArgs = new ArrayList<>();
		Cursor c = db.rawQuery(FrmConsuArt.Consulta(b, aArgs), aArgs.toArray(new String[0]));
		// The image column is looked up by name because a query passed in through "Consulta" may
		// place it anywhere. The other columns are read by fixed index.
		int iImg = c.getColumnIndex("fcArtImgFich");
		while (c.moveToNext()) {
			aArticulos.add(new String[]{c.getString(1), String.valueOf(c.getInt(2)), c.getString(3) == null ? "" : c.getString(3).trim(),
					c.isNull(iImg) ? "" : c.getString(iImg).trim()});
		}
		c.close();
		db.close();
		myBDAdapter.close();

		tvPosicion = (TextView) findViewById(R.id.tvPosicion);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ArticulosAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Posicion(position);
				if (lRecordar) {
					SharedPreferences.Editor e = prefe.edit().putInt("posiArt", position);
					if (plDeSubFyArt) e.putInt("posiCata", position);
					// commit writes synchronously, so a screen opened right after sees the new
					// position.
					e.commit();
				}
			}
		});
		// An explicit "posicion" extra wins. Otherwise the saved posiArt is used when remembering
		// is on, and 0 when it is off.
		int iPosi = b.containsKey("posicion") ? b.getInt("posicion") : (lRecordar ? prefe.getInt("posiArt", 0) : 0);
		// A saved position can outlive a shorter list. Example: posiArt 12 with 10 articles falls
		// back to page 0.
		if (iPosi >= aArticulos.size()) iPosi = 0;
		pager.setCurrentItem(iPosi, false);
		// Set directly because the page listener is not relied on to report the first page.
		Posicion(iPosi);

		View btnSel = findViewById(R.id.btnSeleccionar);
		// Hidden when no screen waits for an article (siCata true) or the list is empty. That
		// keeps the click handler's get from running on an empty list.
		btnSel.setVisibility(prefe.getBoolean("siCata", true) || aArticulos.isEmpty() ? View.GONE : View.VISIBLE);
		btnSel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] a = aArticulos.get(pager.getCurrentItem());
				// Elige returns true only after storing the pick. Only then are the screens
				// closed.
				if (FrmConsuArt.Elige(FrmCataArti.this, a[0], Integer.parseInt(a[1]))) {
					if (plDeSubFyArt) {
						if (FrmSubFyArt.Articulo != null) FrmSubFyArt.Articulo.finish();
						if (FrmGridViewCata.Catalogo != null) FrmGridViewCata.Catalogo.finish();
					} else if (FrmCatalogo.Catalogo != null) {
						FrmCatalogo.Catalogo.finish();
					}
					finish();
				}
			}
		});
		findViewById(R.id.btnInfo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (aArticulos.isEmpty()) return;
				String[] a = aArticulos.get(pager.getCurrentItem());
				Intent i = new Intent(FrmCataArti.this, FrmInfoArt.class);
				i.putExtra("ARTICULOS", a[0]);
				i.putExtra("Presentacion", Integer.parseInt(a[1]));
				startActivity(i);
			}
		});
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void Posicion(int iPosi) {
		// The page is shown one-based. Example: position 0 of 10 articles reads "1 / 10".
		tvPosicion.setText(aArticulos.isEmpty() ? "Sin articulos" : (iPosi + 1) + " / " + aArticulos.size());
	}

	private class ArticulosAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return aArticulos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, then added by hand, because PagerAdapter requires
			// instantiateItem to add the view itself.
			View vi = LayoutInflater.from(container.getContext()).inflate(R.layout.item_cataarti, container, false);
			String[] a = aArticulos.get(position);
			((TextView) vi.findViewById(R.id.tvCodigo)).setText(a[0].trim() + " / " + String.format(Locale.getDefault(), "%03d", Integer.parseInt(a[1])));
			((TextView) vi.findViewById(R.id.tvDescripcion)).setText(a[2]);
			ImageView iv = (ImageView) vi.findViewById(R.id.ivArticulo);
			File f = new File(MdShared.FormaPathIMG(container.getContext()), a[3]);
			// An empty name would point at the image folder itself, so it is checked before
			// exists.
			if (!a[3].equals("") && f.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height, so a quarter of the
				// pixels, which limits memory per page.
				options.inSampleSize = 2;
				iv.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(), options));
			} else {
				iv.setImageResource(R.drawable.no);
			}
			container.addView(vi);
			return vi;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view itself is the key object, as isViewFromObject expects, so it can be
			// removed directly.
			container.removeView((View) object);
		}
	}
}
