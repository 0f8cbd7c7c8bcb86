package welrozo.beans;

/**
 * A document series of a centre with its two printed names.
 */
public class Series {
    private int iCentro;
    private String cSerie;
    private String cNom;
    private String cNom2;

    public Series(int iCentro, String cSerie, String cNom, String cNom2) {
        this.iCentro = iCentro;
        this.cSerie = cSerie;
        this.cNom = cNom;
        this.cNom2 = cNom2;
    }

    public String getNom() {
        return cNom;
    }

    public String getNom2() {
        return cNom2;
    }
}
