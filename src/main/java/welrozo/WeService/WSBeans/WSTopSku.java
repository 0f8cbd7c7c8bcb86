/*
 * Holds one entry of five values (two ints, three strings) behind getter/setter pairs. With only
 * the default constructor, the strings start null and the ints zero.
 */
package welrozo.WeService.WSBeans;

public class WSTopSku {
    private int piNiv;
    private String pcCat;
    private String pcArt;
    private String pcDes;
    private int piPrs;

    public String getPcArt() {
        return pcArt;
    }

    public void setPcArt(String pcArt) {
        this.pcArt = pcArt;
    }

    public String getPcDes() {
        return pcDes;
    }

    /**
     * The parameter carries a tmp prefix, but the value is still assigned straight to the field.
     */
    public void setPcDes(String tmpcDes) {
        this.pcDes = tmpcDes;
    }

    public String getPcCat() {
        return pcCat;
    }

    public void setPcCat(String tmpcCat) {
        this.pcCat = tmpcCat;
    }

    public int getPiPrs() {
        return piPrs;
    }

    public void setPiPrs(int piPrs) {
        this.piPrs = piPrs;
    }

    public int getPiNiv() {
        return piNiv;
    }

    public void setPiNiv(int piNiv) {
        this.piNiv = piNiv;
    }

}
