package welrozo.app;

import android.widget.Spinner;

/**
 * OnOpenListener del Spinner de orden de la ficha GRE.
 */
public abstract class OnOpenListenerSpin extends OnOpenListener {

    public OnOpenListenerSpin(Spinner spinner) {
        super(spinner);
    }
}
