package welrozo.beans;

/**
 * Several results handed back at once by one Gestor call (Java has no by-reference arguments):
 * LineaTRZCompleta answers whether a line is fully covered by its lots (lValor1) and, when it is
 * not, the quantity, units and unmultiplied quantity still lacking (dValor1 to dValor3).
 */
public class TmpByRef {
    private boolean lValor1;
    private float dValor1;
    private float dValor2;
    private float dValor3;

    public TmpByRef(boolean lValor1, float dValor1, float dValor2, float dValor3) {
        this.lValor1 = lValor1;
        this.dValor1 = dValor1;
        this.dValor2 = dValor2;
        this.dValor3 = dValor3;
    }

    public boolean islValor1() {
        return lValor1;
    }

    public float getdValor1() {
        return dValor1;
    }

    public float getdValor2() {
        return dValor2;
    }

    public float getdValor3() {
        return dValor3;
    }
}
