package welrozo.ficha;

/**
 * Interfaz para recibir eventos de scroll de {@link ObservableScrollView}.
 * 
 * Implementa esta interfaz en tu Activity/Fragment para poder
 * escuchar los cambios de posición del scroll.
 * 
 * @see ObservableScrollView
 */
public interface ScrollViewListener {

    /**
     * Se invoca cada vez que cambia la posición del scroll.
     *
     * @param scrollView La vista de scroll que ha cambiado.
     * @param x La posición horizontal del scroll (scrollX).
     * @param y La posición vertical del scroll (scrollY).
     * @param oldX La posición horizontal anterior.
     * @param oldY La posición vertical anterior.
     */
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);

}
