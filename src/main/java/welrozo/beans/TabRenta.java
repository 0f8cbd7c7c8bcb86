/*
 * Exposes a ten-bracket margin table through getdHastaN and getdValorN, each reading index N-1 of
 * its array. For example, getdHasta1 reads dHasta[0] and getdValor10 reads dValor[9].
 */
package welrozo.beans;

/**
 * Margin table (TABRENTA): ten brackets, each an upper limit Hasta (0 = open) and the
 * value Valor that applies up to it.
 */
public class TabRenta {
    /**
     * The constructor overwrites both ten-element arrays, so their initial zeros are never read.
     */
    private float[] dHasta = new float[10];
    private float[] dValor = new float[10];

    /**
     * Keeps the passed arrays by reference, so the table reflects any later changes the caller
     * makes to them. Lengths are not checked, so with a seven-element dValor, getdValor8 throws
     * ArrayIndexOutOfBoundsException on index 7.
     */
    public TabRenta(float[] dHasta, float[] dValor) {
        this.dHasta = dHasta;
        this.dValor = dValor;
    }

    public float getdHasta1() {
        return dHasta[0];
    }

    public float getdHasta2() {
        return dHasta[1];
    }

    public float getdHasta3() {
        return dHasta[2];
    }

    public float getdHasta4() {
        return dHasta[3];
    }

    public float getdHasta5() {
        return dHasta[4];
    }

    public float getdHasta6() {
        return dHasta[5];
    }

    public float getdHasta7() {
        return dHasta[6];
    }

    public float getdHasta8() {
        return dHasta[7];
    }

    public float getdHasta9() {
        return dHasta[8];
    }

    public float getdHasta10() {
        return dHasta[9];
    }

    public float getdValor1() {
        return dValor[0];
    }

    public float getdValor2() {
        return dValor[1];
    }

    public float getdValor3() {
        return dValor[2];
    }

    public float getdValor4() {
        return dValor[3];
    }

    public float getdValor5() {
        return dValor[4];
    }

    public float getdValor6() {
        return dValor[5];
    }

    public float getdValor7() {
        return dValor[6];
    }

    public float getdValor8() {
        return dValor[7];
    }

    public float getdValor9() {
        return dValor[8];
    }

    public float getdValor10() {
        return dValor[9];
    }
}
