/*
 * Holds one lot row of the emitter's store, fixed at construction, and string getters return ""
 * for null. The code, presentation, cOtros, dUnd, dSinMulti, cLoteInt and cFecAlta are stored but
 * have no getter. The split of the quantity into groups and remainder arrives already computed.
 */
package welrozo.beans;

/**
 * A lot of the emitter's store (EMISORTRZ columns in table order) as FrmSoap lists it: the
 * quantity split into whole logistic groups (dAgru, named cNomAgru) and a remainder.
 */
public class EmisorTRZ {

    private int iInd;
    private String cCodigo;
    private int iPres;
    private String cLote;
    private String cFecCad;
    private String cFecCon;
    private String cFecEnv;
    private String cFecFab;
    private String cOtros;
    private float dUnd;
    private float dSinMulti;
    private float dCan;
    private String cLoteInt;
    private String cFecAlta;
    private int iDeciCan;
    /**
     * Set by the caller and never derived from dCan here, so the caller must keep the two
     * consistent. Example: 25 units in groups of 12 gives dAgru 2 and dResto 1.
     */
    private float dAgru;
    private float dResto;
    private String cNomAgru;

    public EmisorTRZ(int iInd, String cCodigo, int iPres, String cLote, String cFecCad,
            String cFecCon, String cFecEnv, String cFecFab, String cOtros, float dUnd,
            float dSinMulti, float dCan, String cLoteInt, String cFecAlta, int iDeciCan,
            float dAgru, float dResto, String cNomAgru) {
        this.iInd = iInd;
        this.cCodigo = cCodigo;
        this.iPres = iPres;
        this.cLote = cLote;
        this.cFecCad = cFecCad;
        this.cFecCon = cFecCon;
        this.cFecEnv = cFecEnv;
        this.cFecFab = cFecFab;
        this.cOtros = cOtros;
        this.dUnd = dUnd;
        this.dSinMulti = dSinMulti;
        this.dCan = dCan;
        this.cLoteInt = cLoteInt;
        this.cFecAlta = cFecAlta;
        this.iDeciCan = iDeciCan;
        this.dAgru = dAgru;
        this.dResto = dResto;
        this.cNomAgru = cNomAgru;
    }

    public int getInd() {
        return iInd;
    }

    public String getLote() {
        return cLote == null ? "" : cLote;
    }

    /**
     * Every date is returned as the text it was given, with no parsing or reformatting.
     */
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
     * A float cannot hold values such as 0.1 exactly, so adding up the quantities of many lots can
     * drift slightly.
     */
    public float getCan() {
        return dCan;
    }

    public int getDeciCan() {
        return iDeciCan;
    }

    public float getAgru() {
        return dAgru;
    }

    public float getResto() {
        return dResto;
    }

    public String getNomAgru() {
        return cNomAgru == null ? "" : cNomAgru;
    }
}
