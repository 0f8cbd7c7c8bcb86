/*
 * Holds one counted lot line whose 15 values are set once by the constructor and never changed,
 * since there are no setters. String getters turn null into an empty string, and numeric getters
 * return the raw value.
 */
package welrozo.beans;

/**
 * A lot of a stock count line (INVTRZ: article, presentation, lot number, units, sin-multi,
 * quantity, lot and dates) as FrmListaInvEntTRZ lists it, with the quantity split into groups.
 */
public class InventaTRZ {

    private String cCodigo;
    private int iPress;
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
    private String cNomAgru;
    private float dAgru;
    private float dResto;

    /**
     * The four date strings are positional: cFecCad, cFecCon, cFecEnv, then cFecFab. Swapping two
     * of them compiles and stores the wrong date.
     */
    public InventaTRZ(String cCodigo, int iPress, int iNum, float dUnidades, float dSinMulti,
            float dCan, String cLote, String cFecCad, String cFecCon, String cFecEnv,
            String cFecFab, int iDeciCan, String cNomAgru, float dAgru, float dResto) {
        this.cCodigo = cCodigo;
        this.iPress = iPress;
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

    public int getNum() {
        return iNum;
    }

    /**
     * Quantity as passed; it is stored separately from dUnidades and is not recomputed from it.
     */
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
        return cLote == null ? "" : cLote;
    }

    public String getFecCad() {
        return cFecCad == null ? "" : cFecCad;
    }

    public String getFecCon() {
        return cFecCon == null ? "" : cFecCon;
    }

    public String getFecEnv() {
        return cFecEnv == null ? "" : cFecEnv;
    }

    public String getFecFab() {
        return cFecFab == null ? "" : cFecFab;
    }

    /**
     * The group name and the dAgru/dResto split are stored as given. Nothing here derives them
     * from dCan or checks that they add up.
     */
    public String getNomAgru() {
        return cNomAgru == null ? "" : cNomAgru;
    }

    public float getAgru() {
        return dAgru;
    }

    public float getResto() {
        return dResto;
    }
}
