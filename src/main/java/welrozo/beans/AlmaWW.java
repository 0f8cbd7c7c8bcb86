package welrozo.beans;

/**
 * Work copy of the van stock (row of ALMAWW), same shape as Almacen.
 */
public class AlmaWW {

    private String cCodigo;
    private int iPres;
    private String cDOS;
    private float dCan;
    private float dUnd;

    public AlmaWW(String cCodigo, int iPres, String cDOS, float dCan, float dUnd) {
        this.cCodigo = cCodigo;
        this.iPres = iPres;
        this.cDOS = cDOS;
        this.dCan = dCan;
        this.dUnd = dUnd;
    }

    public float getdCan() {
        return dCan;
    }

    public float getdUnd() {
        return dUnd;
    }
}
