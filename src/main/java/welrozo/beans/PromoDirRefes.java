package welrozo.beans;

/**
 * One PROMODIRREFES row: a reference for direct promotions, its name, the external percentage and
 * the yyyyMMdd dates it is valid between.
 */
public class PromoDirRefes {
    private int iInd;
    private String cReferencia;
    private String cNombre;
    private float dExterna;
    private String cDeFec;
    private String cHaFec;

    public PromoDirRefes(int iInd, String cReferencia, String cNombre, float dExterna, String cDeFec, String cHaFec) {
        this.iInd = iInd;
        this.cReferencia = cReferencia;
        this.cNombre = cNombre;
        this.dExterna = dExterna;
        this.cDeFec = cDeFec;
        this.cHaFec = cHaFec;
    }

    public String getcReferencia() {
        return cReferencia;
    }

    public float getdExterna() {
        return dExterna;
    }
}
