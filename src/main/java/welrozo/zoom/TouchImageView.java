/*
 * Fits the drawable centred in the view, then lets the user zoom with a pinch or double tap and
 * pan with one finger. All transforms go through one Matrix: encaja resets it to the fitted state,
 * escala scales it around a point and dragging translates it. After each change, limita corrects
 * the result so the image covers the view or stays centred. saveScale is the zoom relative to the
 * fitted size (anchoAju, altoAju) and must stay in step with the matrix, because limita and
 * canScrollHorizontally compute the displayed width from it rather than from the matrix.
 * ExtendedViewPager asks canScrollHorizontally before turning a page.
 */
package welrozo.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView que amplía con dos dedos o doble toque y, ampliada, se desplaza con un dedo.
 * La imagen se encaja centrada en la vista a escala 1.
 */
public class TouchImageView extends ImageView {

    /**
     * Zoom levels are relative to the fitted image: 1 is the fit, 4 the limit and 2.5 the
     * double-tap level.
     */
    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 4f, ZOOM_DOBLE = 2.5f;

    private final Matrix matrix = new Matrix();
    /**
     * Reused buffer for Matrix.getValues.
     */
    private final float[] m = new float[9];
    private final PointF last = new PointF();
    private float saveScale = 1f;
    private float anchoAju, altoAju;
    private int viewWidth, viewHeight;
    private boolean plArrastra = false;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                escala(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between levels: above 1 it returns to 1, otherwise it goes to 2.5.
                // Dividing by saveScale gives the factor escala needs; for example, saveScale 2
                // gives 0.5 and ends at 1.
                escala((saveScale > MIN_ZOOM ? MIN_ZOOM : ZOOM_DOBLE) / saveScale, e.getX(), e.getY());
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event before the drag logic runs.
                mScaleDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                PointF curr = new PointF(event.getX(), event.getY());
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(curr);
                        plArrastra = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Panning pauses while a pinch is in progress. last moves with each step,
                        // so each move adds only its own delta.
                        if (plArrastra && !mScaleDetector.isInProgress()) {
                            matrix.postTranslate(curr.x - last.x, curr.y - last.y);
                            limita();
                            last.set(curr);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // Lifting one finger of a pinch also ends dragging. Panning resumes only at
                    // the next ACTION_DOWN, which comes after all fingers are lifted.
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        plArrastra = false;
                        break;
                }
                setImageMatrix(matrix);
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
    }

    private void escala(float factor, float x, float y) {
        // Clamps the resulting zoom and recomputes the factor actually applied. Example: saveScale
        // 3 with factor 2 would give 6, which is clamped to 4, so the matrix is scaled by 4/3.
        float nueva = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, saveScale * factor));
        factor = nueva / saveScale;
        saveScale = nueva;
        matrix.postScale(factor, factor, x, y);
        limita();
        setImageMatrix(matrix);
    }

    // Mantiene la imagen dentro de la vista; si es más pequeña que la vista, centrada.
    private void limita() {
        matrix.getValues(m);
        float ancho = anchoAju * saveScale, alto = altoAju * saveScale;
        matrix.postTranslate(corrige(m[Matrix.MTRANS_X], viewWidth, ancho), corrige(m[Matrix.MTRANS_Y], viewHeight, alto));
    }

    /**
     * Returns the shift to add, not a new position. Content 800 in a view of 1000 with trans 50
     * gives 50, centring it at 100. Content 2000 with trans 30 gives -30, putting the left edge at
     * 0; with trans -1200 it gives 200, aligning the right edge with the view.
     */
    private float corrige(float trans, float vista, float contenido) {
        if (contenido <= vista) return (vista - contenido) / 2 - trans;
        if (trans > 0) return -trans;
        if (trans < vista - contenido) return vista - contenido - trans;
        return 0;
    }

    /** True si, ampliada, aún puede desplazarse hacia ese lado (negativo, izquierda). */
    @Override
    public boolean canScrollHorizontally(int direction) {
        matrix.getValues(m);
        float x = m[Matrix.MTRANS_X], ancho = anchoAju * saveScale;
        // A fitted or smaller image never scrolls, so the pager may turn the page.
        if (ancho <= viewWidth) return false;
        // The 1-pixel margin keeps rounding errors at an edge from reporting room to scroll.
        if (direction < 0) return x < -1;
        return x + ancho > viewWidth + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Every measure re-fits the image, which also resets the zoom to 1.
        encaja();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        encaja();
    }

    // Escala 1: la imagen entera, centrada.
    private void encaja() {
        Drawable d = getDrawable();
        // Also skips fitting while the view has no size yet, as when the drawable is set before
        // the first measure; onMeasure fits it later.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth == 0 || viewHeight == 0)
            return;
        // The smaller ratio fits the whole image. Example: a 1000x500 view and a 2000x2000 image
        // give 0.25, a 500x500 image shifted by (250, 0).
        float ajuste = Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
        anchoAju = ajuste * d.getIntrinsicWidth();
        altoAju = ajuste * d.getIntrinsicHeight();
        saveScale = 1f;
        matrix.setScale(ajuste, ajuste);
        matrix.postTranslate((viewWidth - anchoAju) / 2, (viewHeight - altoAju) / 2);
        setImageMatrix(matrix);
    }
}
