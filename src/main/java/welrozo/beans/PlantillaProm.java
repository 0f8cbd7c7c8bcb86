/*
 * Carries one promotion-template line as an immutable value: the constructor stores all seventeen
 * fields in parameter order, and each field has a plain getter, with no setters, checks or derived
 * values.
 */
package welrozo.beans;

/**
 * One line of an article's promotion template (PLANTILLAPROM). iTip: 2 and 7 give dCan2 for
 * every dCan1, 4 a percent discount, 6 a price and 8 an amount discount, all in dValDto.
 */
public class PlantillaProm {
    private int iOrd;
    private int iPrs;
    private int iDiv;
    private int iFam;
    private int iSubF;
    private int iGru;
    private int iSec;
    private int iFab;
    private int iMar;
    /**
     * Picks how dValDto, dCan1 and dCan2 are read, per the type list in the class comment; an
     * unlisted value is stored without complaint.
     */
    private int iTip;
    private String cArt;
    private String cDes;
    private String cClaArt;
    /**
     * Held as float, so a value like 12.5 is exact but one like 0.1 carries float rounding.
     */
    private float dValDto;
    private float dCan1;
    private float dCan2;
    private String cPE;

    /**
     * Thirteen numeric parameters run side by side, so a call with two of them swapped still
     * compiles and stores the wrong values; keep callers in step with this order.
     */
    public PlantillaProm(int iOrd, int iPrs, int iDiv, int iFam, int iSubF, int iGru, int iSec, int iFab, int iMar, int iTip, String cArt, String cDes, String cClaArt, float dValDto, float dCan1, float dCan2, String cPE) {
        this.iOrd = iOrd;
        this.iPrs = iPrs;
        this.iDiv = iDiv;
        this.iFam = iFam;
        this.iSubF = iSubF;
        this.iGru = iGru;
        this.iSec = iSec;
        this.iFab = iFab;
        this.iMar = iMar;
        this.iTip = iTip;
        this.cArt = cArt;
        this.cDes = cDes;
        this.cClaArt = cClaArt;
        this.dValDto = dValDto;
        this.dCan1 = dCan1;
        this.dCan2 = dCan2;
        this.cPE = cPE;
    }

    public int getiOrd() {
        return iOrd;
    }

    public int getiPrs() {
        return iPrs;
    }

    public int getiDiv() {
        return iDiv;
    }

    public int getiFam() {
        return iFam;
    }

    public int getiSubF() {
        return iSubF;
    }

    public int getiGru() {
        return iGru;
    }

    public int getiSec() {
        return iSec;
    }

    public int getiFab() {
        return iFab;
    }

    public int getiMar() {
        return iMar;
    }

    public int getiTip() {
        return iTip;
    }

    public String getcArt() {
        return cArt;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcClaArt() {
        return cClaArt;
    }

    public float getdValDto() {
        return dValDto;
    }

    public float getdCan1() {
        return dCan1;
    }

    public float getdCan2() {
        return dCan2;
    }

    public String getcPE() {
        return cPE;
    }
}
