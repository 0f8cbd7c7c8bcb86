/*
 * Holds an unchanging pair of a numeric code and its description, set once by the constructor and
 * read through two getters; the description is returned as stored, null included.
 */
package welrozo.beans;

/**
 * Code and name of one MARCAS row.
 */
public class Marcas {
    private int fiMarCodigo;
    private String fcMarDescripcion;

    public Marcas(int fiMarCodigo, String fcMarDescripcion) {
        this.fiMarCodigo = fiMarCodigo;
        this.fcMarDescripcion = fcMarDescripcion;
    }

    public int getFiMarCodigo() {
        return fiMarCodigo;
    }

    public String getFcMarDescripcion() {
        return fcMarDescripcion;
    }
}
