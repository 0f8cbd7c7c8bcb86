package welrozo.beans;

/**
 * One ARTIDAT row: quantity and the last, cost and average prices of an article and
 * presentation.
 */
public class ArtiDat {
    private String cCod;
    private int iPres;
    private float dCan;
    private float dPreC;
    private float dPreP;
    private float dPreU;

    public ArtiDat(String cCod, int iPres, float dCan, float dPreC, float dPreP, float dPreU) {
        this.cCod = cCod;
        this.iPres = iPres;
        this.dCan = dCan;
        this.dPreC = dPreC;
        this.dPreP = dPreP;
        this.dPreU = dPreU;
    }

    public float getdCan() {
        return dCan;
    }

    public float getdPreC() {
        return dPreC;
    }

    public float getdPreP() {
        return dPreP;
    }

    public float getdPreU() {
        return dPreU;
    }
}
