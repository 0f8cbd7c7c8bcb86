/*
 * Carries one lot row of the van stock with the same 14 columns as AlmaWWTRZ but no shared type,
 * so moving a row between them means passing every value again; only dCan and dUnd have getters.
 */
package welrozo.beans;

/**
 * Van stock of one lot (row of ALMACENTRZ, columns in table order).
 */
public class AlmacenTRZ {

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

    /**
     * The three trailing floats dUnd, dSinMulti and dCan share a type, so a swap among them
     * compiles and goes unnoticed until the amounts read back wrong.
     */
    public AlmacenTRZ(int iInd, String cCodigo, int iPres, String cLote, String cFecCad,
            String cFecCon, String cFecEnv, String cFecFab, String cOtros, float dUnd,
            float dSinMulti, float dCan, String cLoteInt, String cFecAlta) {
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
    }

    public float getdCan() {
        return dCan;
    }

    public float getdUnd() {
        return dUnd;
    }
}
