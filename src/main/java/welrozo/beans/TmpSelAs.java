package welrozo.beans;

/**
 * One TmpSelAs row: an article chosen, in order, with its quantity (escalados, gifts).
 */
public class TmpSelAs {
    private int iOrd;
    private String cCod;
    private int iPres;
    private float dCan;

    public TmpSelAs(int iOrd, String cCod, int iPres, float dCan) {
        this.iOrd = iOrd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.dCan = dCan;
    }

    public String getCod() {
        return cCod;
    }

    public int getPres() {
        return iPres;
    }

    public float getCan() {
        return dCan;
    }
}
