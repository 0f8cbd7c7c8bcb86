/*
 * Holds one overdue item as a fixed value, set once by the constructor and read through getters;
 * it implements Serializable so instances can go through Java serialization.
 */
package welrozo.beans;

import java.io.Serializable;

/**
 * An overdue pending item shown in FrmListaPcob: document, due date and days overdue.
 */
public class PenCobro implements Serializable {
    private static final long serialVersionUID = 1L;

    private int iInd;
    private String cDoc;
    private String cFevto;
    private int iDias;

    /**
     * No checks: null strings or a negative day count are stored as given.
     */
    public PenCobro(int iInd, String cDoc, String cFevto, int iDias) {
        this.iInd = iInd;
        this.cDoc = cDoc;
        this.cFevto = cFevto;
        this.iDias = iDias;
    }

    public int getInd() {
        return iInd;
    }

    public String getDoc() {
        return cDoc;
    }

    public String getFevto() {
        return cFevto;
    }

    public int getiDias() {
        return iDias;
    }
}
