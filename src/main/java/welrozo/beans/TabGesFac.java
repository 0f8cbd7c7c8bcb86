/*
 * Exposes a ten-bracket fee table through twenty fixed getters, where HastaN and ValorN each read
 * array index N-1. So bracket 1 is index 0 and bracket 10 is index 9.
 */
package welrozo.beans;

/**
 * Invoicing fee table (TABGESFAC): ten brackets, each an upper limit Hasta of the base (0 =
 * open) and the fee Valor charged up to it.
 */
public class TabGesFac {
    /**
     * The constructor always replaces these ten-element arrays, so their initial zeros are never
     * read.
     */
    private float[] dHasta = new float[10];
    private float[] dValor = new float[10];

    /**
     * Keeps the caller's arrays themselves, not copies, so later changes to them show through the
     * getters. An array shorter than ten makes the higher getters throw
     * ArrayIndexOutOfBoundsException; for example, with eight limits getHasta9 fails on index 8.
     */
    public TabGesFac(float[] dHasta, float[] dValor) {
        this.dHasta = dHasta;
        this.dValor = dValor;
    }

    public float getHasta1() {
        return dHasta[0];
    }

    public float getHasta2() {
        return dHasta[1];
    }

    public float getHasta3() {
        return dHasta[2];
    }

    public float getHasta4() {
        return dHasta[3];
    }

    public float getHasta5() {
        return dHasta[4];
    }

    public float getHasta6() {
        return dHasta[5];
    }

    public float getHasta7() {
        return dHasta[6];
    }

    public float getHasta8() {
        return dHasta[7];
    }

    public float getHasta9() {
        return dHasta[8];
    }

    public float getHasta10() {
        return dHasta[9];
    }

    public float getValor1() {
        return dValor[0];
    }

    public float getValor2() {
        return dValor[1];
    }

    public float getValor3() {
        return dValor[2];
    }

    public float getValor4() {
        return dValor[3];
    }

    public float getValor5() {
        return dValor[4];
    }

    public float getValor6() {
        return dValor[5];
    }

    public float getValor7() {
        return dValor[6];
    }

    public float getValor8() {
        return dValor[7];
    }

    public float getValor9() {
        return dValor[8];
    }

    public float getValor10() {
        return dValor[9];
    }
}
