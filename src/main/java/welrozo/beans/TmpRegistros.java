/*
 * Carries one outgoing row as read-only data. The constructor fixes every field and each field has
 * a matching getter, so a row is built once and afterwards only read.
 */
package welrozo.beans;

/**
 * One row of a document sent to the server: type (1 header, 2 line, 3 lot, 4 VAT, 5 packaging),
 * document key, line and sub-line, and the row itself as text.
 */
public class TmpRegistros {
    private int iTipo;
    private int iEjer;
    private String cSer;
    private int iCentro;
    private int iTerminal;
    /**
     * As a float, the document number is exact for whole values up to 16,777,216.
     */
    private float dDoc;
    private String cCodigo;
    private int iLin;
    private int iSubLin;
    /**
     * The row's content travels as one prebuilt string whose layout depends on iTipo; nothing here
     * parses or checks it.
     */
    private String cRegistro;

    /**
     * Parameter order matches field order, with the document key fields between the type and the
     * line numbers.
     */
    public TmpRegistros(int iTipo, int iEjer, String cSer, int iCentro, int iTerminal, float dDoc,
                        String cCodigo, int iLin, int iSubLin, String cRegistro) {
        this.iTipo = iTipo;
        this.iEjer = iEjer;
        this.cSer = cSer;
        this.iCentro = iCentro;
        this.iTerminal = iTerminal;
        this.dDoc = dDoc;
        this.cCodigo = cCodigo;
        this.iLin = iLin;
        this.iSubLin = iSubLin;
        this.cRegistro = cRegistro;
    }

    public int getiTipo() {
        return iTipo;
    }

    public int getiEjer() {
        return iEjer;
    }

    public String getcSer() {
        return cSer;
    }

    public int getiCentro() {
        return iCentro;
    }

    public int getiTerminal() {
        return iTerminal;
    }

    public float getdDoc() {
        return dDoc;
    }

    public String getcCodigo() {
        return cCodigo;
    }

    public int getiLin() {
        return iLin;
    }

    public int getiSubLin() {
        return iSubLin;
    }

    public String getcRegistro() {
        return cRegistro;
    }
}
