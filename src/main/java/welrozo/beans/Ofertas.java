package welrozo.beans;

/**
 * The conditions of one offer (OFERTAS) as the sales screens apply them: its type (1 fixed price by
 * tariff in dPre1..6, 2/3/5 A x B in dCan and dAdi, 4 discount by tariff in dDto1..6, 6 and 9 a
 * tariff or table number in iTari, 11 an amount in dDto1), whether it applies per article (cUnico
 * "1"), its yyyyMMdd date range when cSiFec is "1", its description, the gift article (cObs,
 * iObsPres) and how it applies (iApli).
 */
public class Ofertas {
    private int iTipo;
    private String cSiFec;
    private String cDeFec;
    private String cHaFec;
    private String cDesc;
    private String cObs;
    private int iObsPres;
    private String cUnico;
    private int iTari;
    private float dDto1;
    private float dDto2;
    private float dDto3;
    private float dDto4;
    private float dDto5;
    private float dDto6;
    private float dPre1;
    private float dPre2;
    private float dPre3;
    private float dPre4;
    private float dPre5;
    private float dPre6;
    private float dCan;
    private float dAdi;
    private int iApli;

    public Ofertas(int iTipo, String cSiFec, String cDeFec, String cHaFec, String cDesc, String cObs, int iObsPres, String cUnico, int iTari, float dDto1, float dDto2, float dDto3, float dDto4, float dDto5, float dDto6, float dPre1, float dPre2, float dPre3, float dPre4, float dPre5, float dPre6, float dCan, float dAdi, int iApli) {
        this.iTipo = iTipo;
        this.cSiFec = cSiFec;
        this.cDeFec = cDeFec;
        this.cHaFec = cHaFec;
        this.cDesc = cDesc;
        this.cObs = cObs;
        this.iObsPres = iObsPres;
        this.cUnico = cUnico;
        this.iTari = iTari;
        this.dDto1 = dDto1;
        this.dDto2 = dDto2;
        this.dDto3 = dDto3;
        this.dDto4 = dDto4;
        this.dDto5 = dDto5;
        this.dDto6 = dDto6;
        this.dPre1 = dPre1;
        this.dPre2 = dPre2;
        this.dPre3 = dPre3;
        this.dPre4 = dPre4;
        this.dPre5 = dPre5;
        this.dPre6 = dPre6;
        this.dCan = dCan;
        this.dAdi = dAdi;
        this.iApli = iApli;
    }

    public int getTipo() {
        return iTipo;
    }

    public String getSiFec() {
        return cSiFec;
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

    public String getObs() {
        return cObs;
    }

    public int getObsPres() {
        return iObsPres;
    }

    public String getUnico() {
        return cUnico;
    }

    public int getTari() {
        return iTari;
    }

    public float getDto1() {
        return dDto1;
    }

    public float getDto2() {
        return dDto2;
    }

    public float getDto3() {
        return dDto3;
    }

    public float getDto4() {
        return dDto4;
    }

    public float getDto5() {
        return dDto5;
    }

    public float getDto6() {
        return dDto6;
    }

    public float getPre1() {
        return dPre1;
    }

    public float getPre2() {
        return dPre2;
    }

    public float getPre3() {
        return dPre3;
    }

    public float getPre4() {
        return dPre4;
    }

    public float getPre5() {
        return dPre5;
    }

    public float getPre6() {
        return dPre6;
    }

    public float getCan() {
        return dCan;
    }

    public float getAdi() {
        return dAdi;
    }

    public int getApli() {
        return iApli;
    }
}
