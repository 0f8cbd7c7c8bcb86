/*
 * Pairs a FABRICANTES code with its name, read-only after construction; the name getter passes
 * null through unchanged.
 */
package welrozo.beans;

/**
 * Code and name of one FABRICANTES row.
 */
public class Fabricantes {
    private int fiFabCodigo;
    private String fcFabNombre;

    public Fabricantes(int fiFabCodigo, String fcFabNombre) {
        this.fiFabCodigo = fiFabCodigo;
        this.fcFabNombre = fcFabNombre;
    }

    public int getFiFabCodigo() {
        return fiFabCodigo;
    }

    public String getFcFabNombre() {
        return fcFabNombre;
    }
}
