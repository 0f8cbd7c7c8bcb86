package welrozo.beans;

/**
 * One article line of a promotional lot (LOTESPROMA) with the article's description, summary and
 * default image, and the decimals it is shown with. cTip: D % discount, I amount discount, P price,
 * R gift; dVal is the discount or price.
 */
public class LotesPromA {
    private int iNum;
    private String cCod;
    private int iPres;
    private String cDes;
    private String cRes;
    private float dCanLog;
    private float dCanCom;
    private float dCanCsm;
    private float dCan;
    private String cTip;
    private float dVal;
    private int iDeciCan;
    private int iDeciPre;
    private int iDeciDto;
    private String cImagen;

    public LotesPromA(int iNum, String cCod, int iPres, String cDes, String cRes, float dCanLog, float dCanCom, float dCanCsm, float dCan, String cTip, float dVal, int iDeciCan, int iDeciPre, int iDeciDto, String cImagen) {
        this.iNum = iNum;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDes = cDes;
        this.cRes = cRes;
        this.dCanLog = dCanLog;
        this.dCanCom = dCanCom;
        this.dCanCsm = dCanCsm;
        this.dCan = dCan;
        this.cTip = cTip;
        this.dVal = dVal;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.iDeciDto = iDeciDto;
        this.cImagen = cImagen;
    }

    public int getiNum() {
        return iNum;
    }

    public String getcCod() {
        return cCod;
    }

    public int getiPress() {
        return iPres;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcRes() {
        return cRes;
    }

    public float getdCan() {
        return dCan;
    }

    public String getcTip() {
        return cTip;
    }

    public float getdVal() {
        return dVal;
    }

    public int getiDeciCan() {
        return iDeciCan;
    }

    public int getiDeciPre() {
        return iDeciPre;
    }

    public String getcImagen() {
        return cImagen;
    }
}
