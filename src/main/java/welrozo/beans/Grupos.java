/*
 * Holds one group's code and name, fixed by the constructor with no setters; getFcGruNombre
 * returns the name as passed, null included.
 */
package welrozo.beans;

/**
 * Code and name of one GRUPOS row.
 */
public class Grupos {
    private int fiGruCodigo;
    private String fcGruNombre;

    public Grupos(int fiGruCodigo, String fcGruNombre) {
        this.fiGruCodigo = fiGruCodigo;
        this.fcGruNombre = fcGruNombre;
    }

    public int getFiGruCodigo() {
        return fiGruCodigo;
    }

    public String getFcGruNombre() {
        return fcGruNombre;
    }
}
