package welrozo.beans;

/**
 * One ARTIMG row, in column order. A family of 10000 marks a lot image and 20000 a grouping
 * image; the gallery picks the image folder from it.
 */
public class ArtImg {
    private String fcArtImgCod;
    private String fcArtImgFich;
    private String fcArtImgPredet;
    private int fiArtImgDiv;
    private int fiArtImgFam;
    private int fiArtImgPrese;
    private int fiArtImgSubf;

    public ArtImg(String fcArtImgCod, String fcArtImgFich, String fcArtImgPredet, int fiArtImgDiv, int fiArtImgFam, int fiArtImgPrese, int fiArtImgSubf) {
        this.fcArtImgCod = fcArtImgCod;
        this.fcArtImgFich = fcArtImgFich;
        this.fcArtImgPredet = fcArtImgPredet;
        this.fiArtImgDiv = fiArtImgDiv;
        this.fiArtImgFam = fiArtImgFam;
        this.fiArtImgPrese = fiArtImgPrese;
        this.fiArtImgSubf = fiArtImgSubf;
    }

    public String getFcArtImgFich() {
        return fcArtImgFich;
    }

    public int getFiArtImgFam() {
        return fiArtImgFam;
    }
}
