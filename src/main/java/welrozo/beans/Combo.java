package welrozo.beans;

/**
 * Code and name of one spinner entry; the spinner shows the name.
 */
public class Combo {
    private String cCod;
    private String cNom;

    public Combo(String cCod, String cNom) {
        this.cCod = cCod;
        this.cNom = cNom;
    }

    public String getCod() {
        return cCod;
    }

    public String getNom() {
        return cNom;
    }

    public void setCod(String cCod) {
        this.cCod = cCod;
    }

    public void setNom(String cNom) {
        this.cNom = cNom;
    }

    @Override
    public String toString() {
        return cNom;
    }
}
