/*
 * Pages through a list of file paths in a ViewPager. instantiateItem inflates a fresh page for
 * each position, adds it to the container and returns it as its own key. destroyItem removes that
 * same view again.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.util.ArrayList;

import welrozo.app.R;
import welrozo.zoom.TouchImageView;

/**
 * Visor de las imagenes del cliente: una pagina por ruta de fichero, con "n / total". Una ruta
 * sin fichero muestra la imagen por defecto; las de mas de 0.9 MB se leen a la mitad de tamano.
 */
public class CliImgAdapter extends PagerAdapter {

	protected Activity activity;
	protected ArrayList<String> imagenes;

	public CliImgAdapter(Activity activity, ArrayList<String> imagenes) {
		this.activity = activity;
		this.imagenes = imagenes;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages instead of failing.
		return imagenes == null ? 0 : imagenes.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the key and the view are the same
		// object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View vi = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_galeriacli, null);
		TextView tvPagina = (TextView) vi.findViewById(R.id.tvPagina);
		tvPagina.setText((position + 1) + " / " + getCount());
		TouchImageView img = (TouchImageView) vi.findViewById(R.id.img);
		// The path is trimmed before the lookup, so padded entries still find their file.
		File imgFile = new File(imagenes.get(position).trim());
		if (imgFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The size is converted to megabytes: 1,048,576 bytes gives 1.0, which is above 0.9.
			// inSampleSize 2 then decodes at half width and half height, a quarter of the pixels.
			if (imgFile.length() / 1024f / 1024f > 0.9) options.inSampleSize = 2;
			img.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options));
		} else {
			img.setImageResource(R.drawable.no);
		}
		container.addView(vi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return vi;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
