/*
 * Holds a logistics charge table as two string flags and three parallel ten-element arrays.
 * Bracket N is read at index N-1 of all three arrays, so getHasta4, getTipo4 and getValor4
 * together describe the fourth bracket, read from index 3.
 */
package welrozo.beans;

/**
 * Logistics charge table: what is totalled (Acum: 1 weight, 2 volume, 3 amount), whether
 * returns are charged (Devol), and ten brackets Hasta/Tipo/Valor.
 */
public class TabLogi {
    /**
     * Acum and Devol are kept as the strings given and returned unchanged; nothing here checks
     * them against the documented codes.
     */
    private String cAcum;
    private String cDevol;
    /**
     * The ten-element arrays created here are discarded as soon as the constructor assigns the
     * caller's arrays.
     */
    private float[] dHasta = new float[10];
    private String[] cTipo = new String[10];
    private float[] dValor = new float[10];

    /**
     * Stores the three arrays by reference and does not check that their lengths agree. If cTipo
     * has only five entries, getTipo6 throws ArrayIndexOutOfBoundsException, while getHasta6 still
     * works when dHasta has ten.
     */
    public TabLogi(String cAcum, String cDevol, float[] dHasta, String[] cTipo, float[] dValor) {
        this.cAcum = cAcum;
        this.cDevol = cDevol;
        this.dHasta = dHasta;
        this.cTipo = cTipo;
        this.dValor = dValor;
    }

    public String getAcum() {
        return cAcum;
    }

    public String getDevol() {
        return cDevol;
    }

    /**
     * The getters come in Hasta, Tipo, Valor triples, one triple per bracket in bracket order, so
     * each bracket beyond ten would need three more getters and longer arrays.
     */
    public float getHasta1() {
        return dHasta[0];
    }

    public String getTipo1() {
        return cTipo[0];
    }

    public float getValor1() {
        return dValor[0];
    }

    public float getHasta2() {
        return dHasta[1];
    }

    public String getTipo2() {
        return cTipo[1];
    }

    public float getValor2() {
        return dValor[1];
    }

    public float getHasta3() {
        return dHasta[2];
    }

    public String getTipo3() {
        return cTipo[2];
    }

    public float getValor3() {
        return dValor[2];
    }

    public float getHasta4() {
        return dHasta[3];
    }

    public String getTipo4() {
        return cTipo[3];
    }

    public float getValor4() {
        return dValor[3];
    }

    public float getHasta5() {
        return dHasta[4];
    }

    public String getTipo5() {
        return cTipo[4];
    }

    public float getValor5() {
        return dValor[4];
    }

    public float getHasta6() {
        return dHasta[5];
    }

    public String getTipo6() {
        return cTipo[5];
    }

    public float getValor6() {
        return dValor[5];
    }

    public float getHasta7() {
        return dHasta[6];
    }

    public String getTipo7() {
        return cTipo[6];
    }

    public float getValor7() {
        return dValor[6];
    }

    public float getHasta8() {
        return dHasta[7];
    }

    public String getTipo8() {
        return cTipo[7];
    }

    public float getValor8() {
        return dValor[7];
    }

    public float getHasta9() {
        return dHasta[8];
    }

    public String getTipo9() {
        return cTipo[8];
    }

    public float getValor9() {
        return dValor[8];
    }

    public float getHasta10() {
        return dHasta[9];
    }

    public String getTipo10() {
        return cTipo[9];
    }

    public float getValor10() {
        return dValor[9];
    }
}
