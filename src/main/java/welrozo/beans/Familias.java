package welrozo.beans;

import java.util.ArrayList;

/**
 * One family (FAMILIAS) with its image and, in the catalogue's expandable list, its subfamilies.
 * The subfamily list starts empty, so a family that was never given one has no children.
 */
public class Familias {
    private int fiFamCod;
    private int fiFamDiv;
    private String fcFamNom;
    private String fcFamImg;
    private ArrayList<Subfamilia> subf = new ArrayList<Subfamilia>();

    public Familias() {
    }

    public Familias(int fiFamCod, int fiFamDiv, String fcFamNom) {
        this.fiFamCod = fiFamCod;
        this.fiFamDiv = fiFamDiv;
        this.fcFamNom = fcFamNom;
    }

    public Familias(int fiFamCod, int fiFamDiv, String fcFamNom, String fcFamImg) {
        this(fiFamCod, fiFamDiv, fcFamNom);
        this.fcFamImg = fcFamImg;
    }

    public int getFiFamCod() {
        return fiFamCod;
    }

    public void setFiFamCod(int fiFamCod) {
        this.fiFamCod = fiFamCod;
    }

    public int getFiFamDiv() {
        return fiFamDiv;
    }

    public void setFiFamDiv(int fiFamDiv) {
        this.fiFamDiv = fiFamDiv;
    }

    public String getFcFamNom() {
        return fcFamNom;
    }

    public void setFcFamNom(String fcFamNom) {
        this.fcFamNom = fcFamNom;
    }

    public String getFcFamImg() {
        return fcFamImg;
    }

    public ArrayList<Subfamilia> getSubf() {
        return subf;
    }

    public void setSubf(ArrayList<Subfamilia> subf) {
        this.subf = subf;
    }
}
