package welrozo.beans;

/**
 * Counter of a series: the last number given.
 */
public class SeriesPlus {
    private String cSerie;
    private float dConta;

    public SeriesPlus() {
    }

    public SeriesPlus(String cSerie, float dConta) {
        this.cSerie = cSerie;
        this.dConta = dConta;
    }

    public float getdConta() {
        return dConta;
    }
}
