/*
 * Carries a subfamily's family code, its own code, its name and its image path. The name and both
 * codes can be changed after construction, but the image can only be given through the
 * four-argument constructor.
 */
package welrozo.beans;

/**
 * One subfamily (SUBFAMILIAS) of a family, with the image the catalogue shows for it.
 */
public class Subfamilia {
    private int fiSFamCod;
    private int fiSSubfCod;
    private String fcSFNom;
    private String fcSFImg;

    /**
     * Leaves both codes at 0 and the name and image null until the setters fill them.
     */
    public Subfamilia() {
    }

    public Subfamilia(int fiSFamCod, int fiSSubfCod, String fcSFNom) {
        this.fiSFamCod = fiSFamCod;
        this.fiSSubfCod = fiSSubfCod;
        this.fcSFNom = fcSFNom;
    }

    public Subfamilia(int fiSFamCod, int fiSSubfCod, String fcSFNom, String fcSFImg) {
        // Delegates the codes and name to the three-argument constructor, then adds the image; the
        // other constructors leave the image null.
        this(fiSFamCod, fiSSubfCod, fcSFNom);
        this.fcSFImg = fcSFImg;
    }

    public int getFiSFamCod() {
        return fiSFamCod;
    }

    public void setFiSFamCod(int fiSFamCod) {
        this.fiSFamCod = fiSFamCod;
    }

    public int getFiSSubfCod() {
        return fiSSubfCod;
    }

    public void setFiSSubfCod(int fiSSubfCod) {
        this.fiSSubfCod = fiSSubfCod;
    }

    public String getFcSFNom() {
        return fcSFNom;
    }

    public void setFcSFNom(String fcSFNom) {
        this.fcSFNom = fcSFNom;
    }

    public String getFcSFImg() {
        return fcSFImg;
    }
}
