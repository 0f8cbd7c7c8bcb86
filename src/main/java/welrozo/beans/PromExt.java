package welrozo.beans;

/**
 * The conditions of one promotion (PROMEXT) as the sales screens apply them: its type (2/3 A x B in
 * dCan1 and dCan2, 3 with the gift article cObs/iObsPres, 4/8/9 a value or table number in dVal),
 * whether it applies per article (cUnico "1"), its yyyyMMdd date range when cSiFec is "1" and its
 * description.
 */
public class PromExt {
    private int iPres;
    private int iTipo;
    private float dCan1;
    private float dCan2;
    private int iObsPres;
    private String cDeFec;
    private String cHaFec;
    private String cDesc;
    private String cSiFec;
    private String cObs;
    private float dVal;
    private String cUnico;

    public PromExt(int iPres, int iTipo, float dCan1, float dCan2, int iObsPres, String cDeFec, String cHaFec, String cDesc, String cSiFec, String cObs, float dVal, String cUnico) {
        this.iPres = iPres;
        this.iTipo = iTipo;
        this.dCan1 = dCan1;
        this.dCan2 = dCan2;
        this.iObsPres = iObsPres;
        this.cDeFec = cDeFec;
        this.cHaFec = cHaFec;
        this.cDesc = cDesc;
        this.cSiFec = cSiFec;
        this.cObs = cObs;
        this.dVal = dVal;
        this.cUnico = cUnico;
    }

    public int getPres() {
        return iPres;
    }

    public int getTipo() {
        return iTipo;
    }

    public float getCan1() {
        return dCan1;
    }

    public float getCan2() {
        return dCan2;
    }

    public int getObsPres() {
        return iObsPres;
    }

    public String getDeFec() {
        return cDeFec;
    }

    public String getHaFec() {
        return cHaFec;
    }

    public String getDesc() {
        return cDesc;
    }

    public String getSiFec() {
        return cSiFec;
    }

    public String getObs() {
        return cObs;
    }

    public float getVal() {
        return dVal;
    }

    public String getUnico() {
        return cUnico;
    }
}
