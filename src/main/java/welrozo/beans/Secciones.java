/*
 * Holds a section's code and description. The constructor sets both once, and the class has no
 * setters, so a change needs a new instance.
 */
package welrozo.beans;

/**
 * Code and name of one SECCIONES row.
 */
public class Secciones {
    private int fiSecCodigo;
    private String fcSecDescripcion;

    public Secciones(int fiSecCodigo, String fcSecDescripcion) {
        this.fiSecCodigo = fiSecCodigo;
        this.fcSecDescripcion = fcSecDescripcion;
    }

    public int getFiSecCodigo() {
        return fiSecCodigo;
    }

    public String getFcSecDescripcion() {
        return fcSecDescripcion;
    }
}
