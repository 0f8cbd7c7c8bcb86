package welrozo.beans;

/**
 * Van stock of one article, presentation and DOS (row of ALMACEN).
 */
public class Almacen {

    private String cCodigo;
    private int iPres;
    private String cDOS;
    private float dCan;
    private float dUnd;

    public Almacen(String cCodigo, int iPres, String cDOS, float dCan, float dUnd) {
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
