/*
 * Pairs a DIVISIONES code with its name, read-only after construction; the name getter passes null
 * through unchanged.
 */
package welrozo.beans;

/**
 * Code and name of one DIVISIONES row.
 */
public class Divisiones {
    private int fiDivCod;
    private String fcInlNom;

    public Divisiones(int fiDivCod, String fcInlNom) {
        this.fiDivCod = fiDivCod;
        this.fcInlNom = fcInlNom;
    }

    public int getFiDivCod() {
        return fiDivCod;
    }

    public String getFcInlNom() {
        return fcInlNom;
    }
}
