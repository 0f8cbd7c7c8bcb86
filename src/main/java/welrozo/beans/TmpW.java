package welrozo.beans;

/**
 * One TmpW row: sold and returned quantities summed per article for a listing, with the
 * article's family, sub-family, division, type, multiplier and units.
 */
public class TmpW {
    private int iInd;
    private String cCod;
    private int iPres;
    private String cDes;
    private float dCanVen;
    private float dCanDev;
    private int iFam;
    private int iSubf;
    private int iDiv;
    private String cTip;
    private float dMult;
    private int iUnd;
    private float dUndCom;
    private float dUndLog;
    private float dUndAlm;

    public TmpW(int iInd, String cCod, int iPres, String cDes, float dCanVen, float dCanDev, int iFam, int iSubf, int iDiv, String cTip, float dMult, int iUnd, float dUndCom, float dUndLog, float dUndAlm) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDes = cDes;
        this.dCanVen = dCanVen;
        this.dCanDev = dCanDev;
        this.iFam = iFam;
        this.iSubf = iSubf;
        this.iDiv = iDiv;
        this.cTip = cTip;
        this.dMult = dMult;
        this.iUnd = iUnd;
        this.dUndCom = dUndCom;
        this.dUndLog = dUndLog;
        this.dUndAlm = dUndAlm;
    }
}
