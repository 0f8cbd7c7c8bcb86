/*
 * Accumulates the pieces of one decoded barcode in a mutable holder. The default constructor
 * leaves every string null, EANPress at 0 and EANPeso false. Each setter overwrites one field
 * independently, so any field the decoding never reaches keeps its default. Quantity, units and
 * dates stay as strings that this class never parses, so any conversion happens in the code that
 * reads them.
 */
package welrozo.beans;

/**
 * What one scanned barcode gave (DialogoEAN): article and presentation, the barcode, quantity and
 * units, traceability flag and required fields, lot and its four dates (yyMMdd as read), whether
 * the quantity is a weight, and the barcode's grouping. Filled field by field as the code is decoded.
 */
public class TmpEAN {
    private String EANArt;
    private int EANPress;
    private String EANBarr;
    /**
     * Held as text exactly as read; an empty or non-numeric value is kept, and handling it is left
     * to the reader.
     */
    private String EANCan;
    private String EANUnd;
    private String EANTrz;
    private String EANObli;
    private String EANPide;
    private String EANLote;
    /**
     * Holds four date fields in one shared format; the class does not validate them, so a
     * malformed date from the barcode passes through unchanged.
     */
    private String EANFcad;
    private String EANFcon;
    private String EANFenv;
    private String EANFfab;
    /**
     * This is the only boolean field, so false covers both a quantity that is not a weight and a
     * setEANPeso that was never called.
     */
    private boolean EANPeso;
    private String EANAgru;

    public String getEANArt() {
        return EANArt;
    }

    public void setEANArt(String EANArt) {
        this.EANArt = EANArt;
    }

    public int getEANPress() {
        return EANPress;
    }

    public void setEANPress(int EANPress) {
        this.EANPress = EANPress;
    }

    public String getEANBarr() {
        return EANBarr;
    }

    public void setEANBarr(String EANBarr) {
        this.EANBarr = EANBarr;
    }

    public String getEANCan() {
        return EANCan;
    }

    public void setEANCan(String EANCan) {
        this.EANCan = EANCan;
    }

    public String getEANUnd() {
        return EANUnd;
    }

    public void setEANUnd(String EANUnd) {
        this.EANUnd = EANUnd;
    }

    public String getEANTrz() {
        return EANTrz;
    }

    public void setEANTrz(String EANTrz) {
        this.EANTrz = EANTrz;
    }

    public String getEANObli() {
        return EANObli;
    }

    public void setEANObli(String EANObli) {
        this.EANObli = EANObli;
    }

    public void setEANPide(String EANPide) {
        this.EANPide = EANPide;
    }

    public String getEANLote() {
        return EANLote;
    }

    public void setEANLote(String EANLote) {
        this.EANLote = EANLote;
    }

    public String getEANFcad() {
        return EANFcad;
    }

    public void setEANFcad(String EANFcad) {
        this.EANFcad = EANFcad;
    }

    public String getEANFcon() {
        return EANFcon;
    }

    public void setEANFcon(String EANFcon) {
        this.EANFcon = EANFcon;
    }

    public String getEANFenv() {
        return EANFenv;
    }

    public void setEANFenv(String EANFenv) {
        this.EANFenv = EANFenv;
    }

    public String getEANFfab() {
        return EANFfab;
    }

    public void setEANFfab(String EANFfab) {
        this.EANFfab = EANFfab;
    }

    public void setEANPeso(boolean EANPeso) {
        this.EANPeso = EANPeso;
    }

    public String getEANAgru() {
        return EANAgru;
    }

    public void setEANAgru(String EANAgru) {
        this.EANAgru = EANAgru;
    }
}
