package welrozo.beans;

/**
 * One TmpONE row: a lot being picked for the line in hand (article, presentation, lot and
 * its dates, quantity, units, unmultiplied quantity and barcode grouping). Built by position from
 * the row, in the table's column order.
 */
public class TmpONE {
    private int iInd;
    private String cCodArt;
    private int iPress;
    private String cFea;
    private String cLote;
    private String cFecCad;
    private String cFecCon;
    private String cFecEnv;
    private String cFecFab;
    private String cOtros;
    private String cInt;
    private float dCan;
    private int iUnd;
    private int iSin;
    private String cAgru;

    public TmpONE(int iInd, String cCodArt, int iPress, String cFea, String cLote, String cFecCad, String cFecCon, String cFecEnv, String cFecFab, String cOtros, String cInt, float dCan, int iUnd, int iSin, String cAgru) {
        this.iInd = iInd;
        this.cCodArt = cCodArt;
        this.iPress = iPress;
        this.cFea = cFea;
        this.cLote = cLote;
        this.cFecCad = cFecCad;
        this.cFecCon = cFecCon;
        this.cFecEnv = cFecEnv;
        this.cFecFab = cFecFab;
        this.cOtros = cOtros;
        this.cInt = cInt;
        this.dCan = dCan;
        this.iUnd = iUnd;
        this.iSin = iSin;
        this.cAgru = cAgru;
    }

    public String getCodArt() {
        return cCodArt;
    }

    public int getPress() {
        return iPress;
    }

    public String getLote() {
        return cLote;
    }

    public String getFecCad() {
        return cFecCad;
    }

    public String getFecCon() {
        return cFecCon;
    }

    public String getFecEnv() {
        return cFecEnv;
    }

    public String getFecFab() {
        return cFecFab;
    }

    public float getCan() {
        return dCan;
    }

    public int getUnd() {
        return iUnd;
    }

    public String getAgru() {
        return cAgru;
    }
}
