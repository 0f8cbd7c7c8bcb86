package welrozo.beans;

/**
 * One TmpNewArt row: an article that an offer (O) or promotion (P) of a type adds to
 * the document (gifts type 12, goods discount type 17), with its line and sub-line. Built by
 * position from the row, in the table's column order.
 */
public class TmpNewArt {
    private int iInd;
    private int iLin;
    private int iSul;
    private String cDes;
    private String cTip;
    private String cArt;
    private int iPres;
    private int iTip;
    private String cCla;
    private float dCan;
    private float dPrecio;

    public TmpNewArt(int iInd, int iLin, int iSul, String cDes, String cTip, String cArt, int iPres, int iTip, String cCla, float dCan, float dPrecio) {
        this.iInd = iInd;
        this.iLin = iLin;
        this.iSul = iSul;
        this.cDes = cDes;
        this.cTip = cTip;
        this.cArt = cArt;
        this.iPres = iPres;
        this.iTip = iTip;
        this.cCla = cCla;
        this.dCan = dCan;
        this.dPrecio = dPrecio;
    }

    public int getiInd() {
        return iInd;
    }

    public int getiLin() {
        return iLin;
    }

    public int getiSul() {
        return iSul;
    }

    public String getcArt() {
        return cArt;
    }

    public int getiPres() {
        return iPres;
    }

    public String getcCla() {
        return cCla;
    }
}
