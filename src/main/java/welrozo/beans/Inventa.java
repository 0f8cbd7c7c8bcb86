/*
 * Carries one stock count line, built either from a stored INVENTA row (six fields) or from the
 * count list (22 fields, all but cFecha); every other field keeps its Java default. Only the
 * counted amounts and the counted flag change after construction, through setdCan, setdUnd and
 * setiSiInventa, so a counting screen can update a line in place.
 */
package welrozo.beans;

/**
 * Stock count line (INVENTA) of one article and presentation. iSiInventa is 1 once the line
 * has been counted and 0 while it is pending.
 */
public class Inventa {

    private String cCodigo;
    private int iPrese;
    private String cDes;
    private String cRes;
    private String cTipArt;
    private float dCan;
    private float dUnd;
    private int iDeciCan;
    private String cImagen;
    private String cTrz;
    private float dMulti;
    private float dUndCsm;
    private float dUndCom;
    private float dUndLog;
    private float dUndAlm;
    private String cNomAlm;
    private String cNomBas;
    private String cNomLog;
    private String cNomCom;
    private String cNomCsm;
    private int iSiInventa;
    private String cUbicacion;
    private String cFecha;

    /**
     * A stored line: INVENTA columns fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha and
     * fiSiInven.
     */
    public Inventa(String cCodigo, int iPrese, float dUnd, float dCan, String cFecha,
            int iSiInventa) {
        // Units come before quantity here, while the list constructor takes quantity first. Both
        // are floats, so a swapped pair compiles unnoticed.
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.dUnd = dUnd;
        this.dCan = dCan;
        this.cFecha = cFecha;
        this.iSiInventa = iSiInventa;
    }

    /**
     * A line of the manufacturer's count list, with the article data the list shows.
     */
    public Inventa(String cCodigo, int iPrese, String cDes, String cRes, String cTipArt,
            float dCan, float dUnd, int iDeciCan, String cImagen, String cTrz, float dMulti,
            float dUndCsm, float dUndCom, float dUndLog, float dUndAlm, String cNomAlm,
            String cNomBas, String cNomLog, String cNomCom, String cNomCsm, int iSiInventa,
            String cUbicacion) {
        // cFecha is not among these parameters, so getcFecha returns null for a line built from
        // the count list.
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cTipArt = cTipArt;
        this.dCan = dCan;
        this.dUnd = dUnd;
        this.iDeciCan = iDeciCan;
        this.cImagen = cImagen;
        this.cTrz = cTrz;
        this.dMulti = dMulti;
        this.dUndCsm = dUndCsm;
        this.dUndCom = dUndCom;
        this.dUndLog = dUndLog;
        this.dUndAlm = dUndAlm;
        this.cNomAlm = cNomAlm;
        this.cNomBas = cNomBas;
        this.cNomLog = cNomLog;
        this.cNomCom = cNomCom;
        this.cNomCsm = cNomCsm;
        this.iSiInventa = iSiInventa;
        this.cUbicacion = cUbicacion;
    }

    public String getcCodigo() {
        return cCodigo;
    }

    public int getiPrese() {
        return iPrese;
    }

    public float getdCan() {
        return dCan;
    }

    public float getdUnd() {
        return dUnd;
    }

    /**
     * Returns the stored string directly, null included, unlike getcDes and getcUbicacion.
     */
    public String getcFecha() {
        return cFecha;
    }

    public int getiSiInventa() {
        return iSiInventa;
    }

    /**
     * The setters change only the counted values; the article code, presentation and description
     * stay as constructed.
     */
    public void setdCan(float dCan) {
        this.dCan = dCan;
    }

    public void setdUnd(float dUnd) {
        this.dUnd = dUnd;
    }

    /**
     * No check limits the flag to 0 or 1; any int is stored.
     */
    public void setiSiInventa(int iSiInventa) {
        this.iSiInventa = iSiInventa;
    }

    public String getcDes() {
        return cDes == null ? "" : cDes;
    }

    public int getiDeciCan() {
        return iDeciCan;
    }

    /**
     * Maps a null location to an empty string, so a line built by the stored-row constructor,
     * which never sets the location, reads as empty.
     */
    public String getcUbicacion() {
        return cUbicacion == null ? "" : cUbicacion;
    }
}
