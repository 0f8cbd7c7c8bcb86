/*
 * Holds one VAT type's rates and base totals as fixed values. The constructor takes them all and
 * there is no setter, so changing a total means building a new instance.
 */
package welrozo.beans;

/**
 * One VAT type of the document being totalled (a TMPIVAS row): its rates and the bases
 * accumulated so far.
 */
public class TmpIvas {
    private int iTip;
    private float dIVA;
    private float dREQ;
    private float dSub;
    private float dBaD;
    private float dBas;
    private float dBasPV;
    private float dBasTR;
    private float dBasProm;

    /**
     * Arguments are stored as given, with no rounding or range check, so the float bases keep
     * whatever precision the caller summed them with.
     */
    public TmpIvas(int iTip, float dIVA, float dREQ, float dSub, float dBaD, float dBas, float dBasPV,
            float dBasTR, float dBasProm) {
        this.iTip = iTip;
        this.dIVA = dIVA;
        this.dREQ = dREQ;
        this.dSub = dSub;
        this.dBaD = dBaD;
        this.dBas = dBas;
        this.dBasPV = dBasPV;
        this.dBasTR = dBasTR;
        this.dBasProm = dBasProm;
    }

    public float getIVA() {
        return dIVA;
    }

    public float getREQ() {
        return dREQ;
    }

    public float getSub() {
        return dSub;
    }

    public float getBaD() {
        return dBaD;
    }

    public float getBas() {
        return dBas;
    }

    public float getBasPV() {
        return dBasPV;
    }

    public float getBasTR() {
        return dBasTR;
    }

    public float getBasProm() {
        return dBasProm;
    }
}
