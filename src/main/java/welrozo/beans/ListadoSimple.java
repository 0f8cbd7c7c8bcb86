package welrozo.beans;

/**
 * One line of a plain list: its index and its text.
 */
public class ListadoSimple {
    private int iInd;
    private String cTexto;

    public ListadoSimple(int iInd, String cTexto) {
        this.iInd = iInd;
        this.cTexto = cTexto;
    }

    public int getInd() {
        return iInd;
    }

    public String getTexto() {
        return cTexto;
    }
}
