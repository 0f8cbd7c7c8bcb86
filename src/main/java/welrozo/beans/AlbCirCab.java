/*
 * Carries one circulation note header as values fixed by the constructor; being Serializable it
 * can go through Java serialization, and without a declared serialVersionUID the runtime derives
 * one from the class shape, so adding or removing fields stops earlier serialized copies from
 * being read.
 */
package welrozo.beans;

import java.io.Serializable;

/**
 * Header of a circulation delivery note (ALBCIRCAB, columns in table order). cSWOpen is "1"
 * while the note is open.
 */
public class AlbCirCab implements Serializable {

    private int iInd;
    private String cCodigo;
    private int iEje;
    private int iTer;
    /**
     * dNum is a float, which holds whole numbers exactly only up to 16,777,216.
     */
    private float dNum;
    private String cSWOpen;
    private int iVehi;
    private String cFecha;
    private float dKM;

    public AlbCirCab(int iInd, String cCodigo, int iEje, int iTer, float dNum, String cSWOpen,
            int iVehi, String cFecha, float dKM) {
        this.iInd = iInd;
        this.cCodigo = cCodigo;
        this.iEje = iEje;
        this.iTer = iTer;
        this.dNum = dNum;
        this.cSWOpen = cSWOpen;
        this.iVehi = iVehi;
        this.cFecha = cFecha;
        this.dKM = dKM;
    }

    public String getcCodigo() {
        return cCodigo;
    }

    public int getiEje() {
        return iEje;
    }

    public int getiTer() {
        return iTer;
    }

    public float getdNum() {
        return dNum;
    }

    public String getcSWOpen() {
        return cSWOpen;
    }

    public String getcFecha() {
        return cFecha;
    }
}
