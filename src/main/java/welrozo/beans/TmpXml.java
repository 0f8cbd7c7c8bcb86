package welrozo.beans;

/**
 * One TmpXml row: a lot assigned (in FrmXm) to an article whose lines lacked lots, with
 * its number within the article, units, quantity, dates and unmultiplied quantity.
 */
public class TmpXml {
    private int iInd;
    private String cCodigo;
    private int iPres;
    private int iNum;
    private float dUnd;
    private float dCan;
    private String cLote;
    private String cFecCad;
    private String cFecCon;
    private String cFecEnv;
    private String cFecFab;
    private float dSin;

    public TmpXml(int iInd, String cCodigo, int iPres, int iNum, float dUnd, float dCan, String cLote, String cFecCad, String cFecCon, String cFecEnv, String cFecFab, float dSin) {
        this.iInd = iInd;
        this.cCodigo = cCodigo;
        this.iPres = iPres;
        this.iNum = iNum;
        this.dUnd = dUnd;
        this.dCan = dCan;
        this.cLote = cLote;
        this.cFecCad = cFecCad;
        this.cFecCon = cFecCon;
        this.cFecEnv = cFecEnv;
        this.cFecFab = cFecFab;
        this.dSin = dSin;
    }

    public float getUnd() {
        return dUnd;
    }

    public float getCan() {
        return dCan;
    }
}
