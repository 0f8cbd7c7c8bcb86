/*
 * Holds one lot row of a load line for display, fixed at construction: the constructor copies
 * fifteen values with no checks and the getters only return them.
 */
package welrozo.beans;

/**
 * A lot of a load line (TRASLINTRZ: recarga, line, lot number, units, sin-multi, quantity, lot
 * and dates) as the lot lists show it, with the quantity split into groups and a remainder.
 */
public class TrasLinTRZ {

    /**
     * iCod carries the recarga number and, together with iLin and iNum, identifies the lot row.
     */
    private int iCod;
    private int iLin;
    private int iNum;
    private float dUnidades;
    private float dSinMulti;
    private float dCan;
    private String cLote;
    private String cFecCad;
    private String cFecCon;
    private String cFecEnv;
    private String cFecFab;
    private int iDeciCan;
    /**
     * cNomAgru, dAgru and dResto are worked out by the caller and passed in; nothing here checks
     * that the groups and the remainder add back up to dCan.
     */
    private String cNomAgru;
    private float dAgru;
    private float dResto;

    /**
     * The dates are kept as the strings given, with no parsing or format check.
     */
    public TrasLinTRZ(int iCod, int iLin, int iNum, float dUnidades, float dSinMulti, float dCan,
            String cLote, String cFecCad, String cFecCon, String cFecEnv, String cFecFab,
            int iDeciCan, String cNomAgru, float dAgru, float dResto) {
        this.iCod = iCod;
        this.iLin = iLin;
        this.iNum = iNum;
        this.dUnidades = dUnidades;
        this.dSinMulti = dSinMulti;
        this.dCan = dCan;
        this.cLote = cLote;
        this.cFecCad = cFecCad;
        this.cFecCon = cFecCon;
        this.cFecEnv = cFecEnv;
        this.cFecFab = cFecFab;
        this.iDeciCan = iDeciCan;
        this.cNomAgru = cNomAgru;
        this.dAgru = dAgru;
        this.dResto = dResto;
    }

    /**
     * getNum returns the lot's number within the line, not the recarga, which is held in iCod.
     */
    public int getNum() {
        return iNum;
    }

    public float getCan() {
        return dCan;
    }

    public float getUnidades() {
        return dUnidades;
    }

    public int getDeciCan() {
        return iDeciCan;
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

    public String getNomAgru() {
        return cNomAgru;
    }

    public float getAgru() {
        return dAgru;
    }

    public float getResto() {
        return dResto;
    }
}
