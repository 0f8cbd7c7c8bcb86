package welrozo.beans;

/**
 * Header of a load (recarga) into the van (TRASCAB, columns in table order).
 */
public class TrasCab {

    private int iNum;
    private String cFecha;
    private int iAlmaD;
    private int iAge;
    private String cHora;

    public TrasCab(int iNum, String cFecha, int iAlmaD, int iAge, String cHora) {
        this.iNum = iNum;
        this.cFecha = cFecha;
        this.iAlmaD = iAlmaD;
        this.iAge = iAge;
        this.cHora = cHora;
    }
}
