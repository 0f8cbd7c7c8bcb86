/*
 * Carries one circulation note line as values fixed at construction, exposing only the article,
 * presentation, description and loaded amount through getters; the other fields are stored but not
 * readable from outside.
 */
package welrozo.beans;

import java.io.Serializable;

/**
 * Line of a circulation delivery note (ALBCIRLIN, columns in table order).
 */
public class AlbCirLin implements Serializable {

    private int iInd;
    private String cCodigo;
    private int iEje;
    private int iTer;
    private float dNum;
    private String cArt;
    private int iPrese;
    private String cDesc;
    private float dCarga;
    private String cCRE;
    private String cCheck;

    /**
     * Arguments are positional in table column order; the two floats dNum and dCarga are separated
     * by other types, but swapping cCRE and cCheck compiles unnoticed.
     */
    public AlbCirLin(int iInd, String cCodigo, int iEje, int iTer, float dNum, String cArt,
            int iPrese, String cDesc, float dCarga, String cCRE, String cCheck) {
        this.iInd = iInd;
        this.cCodigo = cCodigo;
        this.iEje = iEje;
        this.iTer = iTer;
        this.dNum = dNum;
        this.cArt = cArt;
        this.iPrese = iPrese;
        this.cDesc = cDesc;
        this.dCarga = dCarga;
        this.cCRE = cCRE;
        this.cCheck = cCheck;
    }

    public String getcArt() {
        return cArt;
    }

    public int getiPrese() {
        return iPrese;
    }

    public String getcDesc() {
        return cDesc;
    }

    public float getdCarga() {
        return dCarga;
    }
}
