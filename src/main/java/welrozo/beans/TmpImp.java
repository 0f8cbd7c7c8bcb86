package welrozo.beans;

/**
 * One line of a print buffer (TmpImp): type (C header, L line, F footer...), line number,
 * condition, the text and its columns T1 to T9 and the amount; the Excel export of FrmImpriEntInv
 * also carries the article's barcode.
 */
public class TmpImp {
    private int iInd;
    private String cTip;
    private int iLin;
    private String cCond;
    private String cTx;
    private String cT1;
    private String cT2;
    private String cT3;
    private String cT4;
    private String cT5;
    private String cT6;
    private String cT7;
    private String cT8;
    private String cT9;
    private float dImpo;
    private String cEAN;

    public TmpImp(int iInd, String cTip, int iLin, String cCond, String cTx, String cT1, String cT2, String cT3, String cT4, String cT5, String cT6, String cT7, String cT8, String cT9, float dImpo, String cEAN) {
        this.iInd = iInd;
        this.cTip = cTip;
        this.iLin = iLin;
        this.cCond = cCond;
        this.cTx = cTx;
        this.cT1 = cT1;
        this.cT2 = cT2;
        this.cT3 = cT3;
        this.cT4 = cT4;
        this.cT5 = cT5;
        this.cT6 = cT6;
        this.cT7 = cT7;
        this.cT8 = cT8;
        this.cT9 = cT9;
        this.dImpo = dImpo;
        this.cEAN = cEAN;
    }

    public String getCond() {
        return cCond;
    }

    public String getTx() {
        return cTx;
    }

    public String getT1() {
        return cT1;
    }

    public String getT2() {
        return cT2;
    }

    public String getT4() {
        return cT4;
    }

    public String getT5() {
        return cT5;
    }

    public String getT6() {
        return cT6;
    }

    public String getT7() {
        return cT7;
    }

    public String getT8() {
        return cT8;
    }

    public String getT9() {
        return cT9;
    }

    public String getcEAN() {
        return cEAN;
    }
}
