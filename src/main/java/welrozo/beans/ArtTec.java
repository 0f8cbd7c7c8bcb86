/*
 * Carries one technical sheet row joined with its family, subfamily and division names, set once
 * through the constructor and read back by one getter per field, with no setters.
 */
package welrozo.beans;

/**
 * Technical sheet of an article (ARTTEC) with the article, family, subfamily and division
 * names, in the order FrmListaArtTec reads them.
 */
public class ArtTec {
    private int iInd;
    private String cCod;
    private int iPrese;
    private String cDes;
    private int iFam;
    private String cFamNom;
    private int iSubf;
    private String cSubfNom;
    private int iDiv;
    private String cDivNom;
    private String cPredet;
    private String cFich;

    /**
     * Twelve positional arguments pair each code with its name, iFam then cFamNom, iSubf then
     * cSubfNom, iDiv then cDivNom; up to there int and String alternate, so a shifted pair fails
     * to compile, but the last three arguments are all Strings and a swap among them compiles.
     */
    public ArtTec(int iInd, String cCod, int iPrese, String cDes, int iFam, String cFamNom, int iSubf, String cSubfNom, int iDiv, String cDivNom, String cPredet, String cFich) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPrese = iPrese;
        this.cDes = cDes;
        this.iFam = iFam;
        this.cFamNom = cFamNom;
        this.iSubf = iSubf;
        this.cSubfNom = cSubfNom;
        this.iDiv = iDiv;
        this.cDivNom = cDivNom;
        this.cPredet = cPredet;
        this.cFich = cFich;
    }

    public int getiInd() {
        return iInd;
    }

    public String getcCod() {
        return cCod;
    }

    public int getiPrese() {
        return iPrese;
    }

    public String getcDes() {
        return cDes;
    }

    public int getiFam() {
        return iFam;
    }

    public String getcFamNom() {
        return cFamNom;
    }

    public int getiSubf() {
        return iSubf;
    }

    public String getcSubfNom() {
        return cSubfNom;
    }

    public int getiDiv() {
        return iDiv;
    }

    public String getcDivNom() {
        return cDivNom;
    }

    public String getcPredet() {
        return cPredet;
    }

    public String getcFich() {
        return cFich;
    }
}
