// Stand-in for the SlidingUpPanelLayout library (its AAR needs the old support library, which can't
// be had here). A small working layout: child 0 is the main content, child 1 the panel. Collapsed,
// the panel shows its top strip (68 dp, the library's default) under the content; expanded, it
// rises to its full height over the content. A click on the panel toggles it (the library's
// default drag view is the whole panel); there is no dragging.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final int collapsedHeight;
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedHeight = (int) (68 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(1).setOnClickListener(v -> setPanelState(
                    state == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED));
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setPanelState(PanelState newState) {
        if (newState == null || newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        requestLayout();
        View panel = getChildCount() > 1 ? getChildAt(1) : null;
        for (PanelSlideListener l : new ArrayList<>(listeners)) {
            l.onPanelSlide(panel, newState == PanelState.EXPANDED ? 1f : 0f);
            l.onPanelStateChanged(panel, previous, newState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(
                    Math.max(0, height - collapsedHeight), MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            int h = panel.getLayoutParams().height;
            panel.measure(exactWidth, h >= 0
                    ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, h == LayoutParams.MATCH_PARENT
                            ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, width, main.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            int panelHeight = panel.getMeasuredHeight();
            int top = height - (state == PanelState.EXPANDED ? panelHeight
                    : Math.min(collapsedHeight, panelHeight));
            panel.layout(0, top, width, top + panelHeight);
        }
    }
}
