/*
 * Callbacks for video taps and scrolls; vertical scrolls also report a region.
 */
package welrozo.video;

import android.view.MotionEvent;

public interface VideoGestureListener {
	void onSingleTap();
	void onHorizontalScroll(MotionEvent e2, float delta);
	void onVerticalScroll(MotionEvent e2, float delta, int region);

}
