package welrozo.beans;

/**
 * Waste-levy group (GRUPOSTR): its type and the amount charged per unit.
 */
public class Residuos {
    private int iGrupo;
    private String cTipo;
    private float dImporte;

    public Residuos(int iGrupo, String cTipo, float dImporte) {
        this.iGrupo = iGrupo;
        this.cTipo = cTipo;
        this.dImporte = dImporte;
    }

    public String getTipo() {
        return cTipo;
    }

    public float getImporte() {
        return dImporte;
    }
}
