package welrozo.beans;

/**
 * Article, presentation, name and short name of one spinner entry; the spinner shows the name.
 */
public class ComboArt {
    private String cCod;
    private String cPress;
    private String cNom;
    private String cNomRes;

    public ComboArt(String cCod, String cPress, String cNom, String cNomRes) {
        this.cCod = cCod;
        this.cPress = cPress;
        this.cNom = cNom;
        this.cNomRes = cNomRes;
    }

    public String getCod() {
        return cCod;
    }

    public String getPress() {
        return cPress;
    }

    public String getNom() {
        return cNom;
    }

    public String getNomRes() {
        return cNomRes;
    }

    @Override
    public String toString() {
        return cNom;
    }
}
