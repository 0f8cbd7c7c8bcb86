/*
 * Draws coloured segments behind a normal SeekBar. Until initData supplies items, the empty
 * default list leaves it a plain SeekBar.
 */
package welrozo.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

import welrozo.beans.ProgressItem;

/**
 * SeekBar que pinta bajo el cursor tramos de color (ProgressItem), cada uno con su porcentaje
 * del ancho, de izquierda a derecha.
 */
public class CustomSeekBar extends SeekBar {

	private ArrayList<ProgressItem> mProgressItemsList = new ArrayList<ProgressItem>();

	public CustomSeekBar(Context context) {
		super(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initData(ArrayList<ProgressItem> progressItemsList) {
		this.mProgressItemsList = progressItemsList;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Segments span the content width between the two paddings and the middle third of the
		// height.
		int iAncho = getWidth() - getPaddingLeft() - getPaddingRight();
		int iAlto = getHeight();
		int iIni = getPaddingLeft();
		Paint paint = new Paint();
		for (int i = 0; i < mProgressItemsList.size(); i++) {
			ProgressItem item = mProgressItemsList.get(i);
			// Each segment ends at its percentage of the content width, e.g. 25 on a 300 px span
			// adds 75 px.
			int iFin = iIni + (int) (item.progressItemPercentage * iAncho / 100);
			// The last segment always runs to the right padding edge, which absorbs truncation and
			// any percentages that don't total 100.
			if (i == mProgressItemsList.size() - 1) iFin = getWidth() - getPaddingRight();
			// item.color is read as a colour resource id, not an ARGB value.
			paint.setColor(getResources().getColor(item.color));
			canvas.drawRect(new Rect(iIni, iAlto / 3, iFin, iAlto * 2 / 3), paint);
			iIni = iFin;
		}
		// The base SeekBar is drawn last, so its track and thumb sit over the segments.
		super.onDraw(canvas);
	}
}
