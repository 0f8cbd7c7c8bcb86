package welrozo.app;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Spinner;

/**
 * Avisa cuando se abre el desplegable de un Spinner (al pulsarlo) y cuando se cierra (la ventana
 * recupera el foco que le quitó el desplegable).
 */
public abstract class OnOpenListener implements View.OnTouchListener, ViewTreeObserver.OnWindowFocusChangeListener {

    private boolean plAbierto = false;

    public OnOpenListener(Spinner spinner) {
        spinner.setOnTouchListener(this);
        spinner.getViewTreeObserver().addOnWindowFocusChangeListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !plAbierto) {
            plAbierto = true;
            onOpen();
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && plAbierto) {
            plAbierto = false;
            onClose();
        }
    }

    public abstract void onOpen();

    public abstract void onClose();
}
