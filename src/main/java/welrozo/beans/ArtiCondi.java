package welrozo.beans;

/**
 * One row of the client conditions list: article (or division, family, ... heading), its
 * presentation shown with iTamanio digits, the two condition texts, the image and the type
 * (A, O or P). The id is not set by the constructor, so it is 0.
 */
public class ArtiCondi {
    private String cCodigo;
    private int iPrese;
    private String cDes;
    private String cTexto;
    private String cTexto2;
    private String cImagen;
    private int iTamanio;
    private String cTipo;
    private int _id;

    public ArtiCondi(String cCodigo, int iPrese, String cDes, String cTexto, String cTexto2, String cImagen, int iTamanio, String cTipo) {
        this.cCodigo = cCodigo;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.cTexto = cTexto;
        this.cTexto2 = cTexto2;
        this.cImagen = cImagen;
        this.iTamanio = iTamanio;
        this.cTipo = cTipo;
    }

    public int get_id() {
        return _id;
    }

    public String getCodigo() {
        return cCodigo;
    }

    public int getPrese() {
        return iPrese;
    }

    public String getDes() {
        return cDes;
    }

    public String getTexto() {
        return cTexto;
    }

    public String getTexto2() {
        return cTexto2;
    }

    public String getImagen() {
        return cImagen;
    }

    public int getTamanio() {
        return iTamanio;
    }

    public String getcTipo() {
        return cTipo;
    }
}
