/*
 * Holds one article still missing lots, built one of three ways: from a bare TmpXma or TmpXma2
 * row, or with the display data for the FrmXm list, with or without the line number. Fields a
 * constructor does not take keep Java defaults, 0 or null, and the getters return them unchanged.
 * Only the quantity can change after construction, through setCan.
 */
package welrozo.beans;

/**
 * One article whose lines still lack lots (TmpXma, or TmpXma2 for the lines of a load): units,
 * quantity and unmultiplied quantity missing. The list of FrmXm adds the article's names, type,
 * image, multiplier and units with their grouping names, whether it is traceable and the line.
 */
public class TmpXma {
    private int iInd;
    private String cArti;
    private int iPress;
    /**
     * The list constructors never set dCanSin, so getCanSin returns 0 for list rows.
     */
    private float dUnd;
    private float dCan;
    private float dCanSin;
    private String cDes;
    private String cRes;
    private String cTipoArt;
    private int iDeciCan;
    private String cImg;
    private float dMult;
    private float dUndCsm;
    private float dUndCom;
    private float dUndLog;
    private float dUndAlm;
    private String cAgAlm;
    private String cAgBas;
    private String cAgLog;
    private String cAgCom;
    private String cAgCsm;
    /**
     * Only the list constructors set iSinTRZ, so a bare row reads 0 from getSinTRZ.
     */
    private int iSinTRZ;
    /**
     * iNumLin stays 0 unless the 22-argument constructor is used.
     */
    private int iNumLin;

    /** A row of TmpXma or TmpXma2, by position in the table's column order. */
    public TmpXma(int iInd, String cArti, int iPress, float dUnd, float dCan, float dCanSin) {
        this.iInd = iInd;
        this.cArti = cArti;
        this.iPress = iPress;
        this.dUnd = dUnd;
        this.dCan = dCan;
        this.dCanSin = dCanSin;
    }

    /**
     * This constructor takes dCan before dUnd, the reverse of the bare-row constructor; both are
     * floats, so swapping them compiles and silently mixes up quantity and units.
     */
    public TmpXma(int iInd, String cArti, int iPress, String cDes, String cRes, String cTipoArt,
                  float dCan, float dUnd, int iDeciCan, String cImg, float dMult, float dUndCsm,
                  float dUndCom, float dUndLog, float dUndAlm, String cAgAlm, String cAgBas,
                  String cAgLog, String cAgCom, String cAgCsm, int iSinTRZ) {
        this.iInd = iInd;
        this.cArti = cArti;
        this.iPress = iPress;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cTipoArt = cTipoArt;
        this.dCan = dCan;
        this.dUnd = dUnd;
        this.iDeciCan = iDeciCan;
        this.cImg = cImg;
        this.dMult = dMult;
        this.dUndCsm = dUndCsm;
        this.dUndCom = dUndCom;
        this.dUndLog = dUndLog;
        this.dUndAlm = dUndAlm;
        this.cAgAlm = cAgAlm;
        this.cAgBas = cAgBas;
        this.cAgLog = cAgLog;
        this.cAgCom = cAgCom;
        this.cAgCsm = cAgCsm;
        this.iSinTRZ = iSinTRZ;
    }

    public TmpXma(int iInd, String cArti, int iPress, String cDes, String cRes, String cTipoArt,
                  float dCan, float dUnd, int iDeciCan, String cImg, float dMult, float dUndCsm,
                  float dUndCom, float dUndLog, float dUndAlm, String cAgAlm, String cAgBas,
                  String cAgLog, String cAgCom, String cAgCsm, int iSinTRZ, int iNumLin) {
        this(iInd, cArti, iPress, cDes, cRes, cTipoArt, dCan, dUnd, iDeciCan, cImg, dMult, dUndCsm,
                dUndCom, dUndLog, dUndAlm, cAgAlm, cAgBas, cAgLog, cAgCom, cAgCsm, iSinTRZ);
        this.iNumLin = iNumLin;
    }

    public int getInd() {
        return iInd;
    }

    public String getArti() {
        return cArti;
    }

    public int getPress() {
        return iPress;
    }

    public float getUnd() {
        return dUnd;
    }

    public float getCan() {
        return dCan;
    }

    /**
     * The only mutator: it replaces the missing quantity in place while dUnd and dCanSin stay as
     * built.
     */
    public void setCan(float dCan) {
        this.dCan = dCan;
    }

    public float getCanSin() {
        return dCanSin;
    }

    public String getDes() {
        return cDes;
    }

    public String getRes() {
        return cRes;
    }

    public String getTipoArt() {
        return cTipoArt;
    }

    public int getDeciCan() {
        return iDeciCan;
    }

    public String getImg() {
        return cImg;
    }

    public float getMult() {
        return dMult;
    }

    public float getUndCom() {
        return dUndCom;
    }

    public float getUndLog() {
        return dUndLog;
    }

    public String getAgLog() {
        return cAgLog;
    }

    public int getSinTRZ() {
        return iSinTRZ;
    }

    public int getNumLin() {
        return iNumLin;
    }
}
