/*
 * Holds one packaging row, built in a single constructor call with no setters, so its values stay
 * as loaded. The sixteen-argument constructor covers the table columns. The eighteen-argument one
 * delegates to it and then adds the two display decimals, which the shorter constructor leaves at
 * 0. Getters return the stored values as they are, and the class does no arithmetic between
 * quantities, price, deposit and amount.
 */
package welrozo.beans;

/**
 * One TmpEnvase row: the returnable packaging of the document being closed, with what comes in,
 * is swapped, left on deposit or sold, and its prices. Built by position from the row, in the
 * table's column order; the list of FrmEnvases also carries the decimals it shows them with.
 */
public class TmpEnvase {
    private int iInd;
    private String cCod;
    private int iPres;
    private String cDes;
    private String cTiV;
    private String cDtoPP;
    private String cSwDep;
    /**
     * Four float quantities are passed in this order, and the constructor cannot tell them apart,
     * so swapping entry and exchange still compiles and stores each value in the other's field.
     */
    private float dCanEnt;
    private float dCanCamb;
    private float dCanDepo;
    private float dCanVenta;
    private float dPrecio;
    private float dFianza;
    private float dImpo;
    private float dTarCli;
    private float dFianCli;
    /**
     * The display decimals are filled only by the longer constructor; a row built with the shorter
     * one reports 0 for both.
     */
    private int iDeciCan;
    private int iDeciPre;

    public TmpEnvase(int iInd, String cCod, int iPres, String cDes, String cTiV, String cDtoPP,
                     String cSwDep, float dCanEnt, float dCanCamb, float dCanDepo, float dCanVenta,
                     float dPrecio, float dFianza, float dImpo, float dTarCli, float dFianCli) {
        this.iInd = iInd;
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDes = cDes;
        this.cTiV = cTiV;
        this.cDtoPP = cDtoPP;
        this.cSwDep = cSwDep;
        this.dCanEnt = dCanEnt;
        this.dCanCamb = dCanCamb;
        this.dCanDepo = dCanDepo;
        this.dCanVenta = dCanVenta;
        this.dPrecio = dPrecio;
        this.dFianza = dFianza;
        this.dImpo = dImpo;
        this.dTarCli = dTarCli;
        this.dFianCli = dFianCli;
    }

    public TmpEnvase(int iInd, String cCod, int iPres, String cDes, String cTiV, String cDtoPP,
                     String cSwDep, float dCanEnt, float dCanCamb, float dCanDepo, float dCanVenta,
                     float dPrecio, float dFianza, float dImpo, float dTarCli, float dFianCli,
                     int iDeciCan, int iDeciPre) {
        // Reuses the shorter constructor for the sixteen column fields, so a new column needs
        // adding there and in this pass-through call.
        this(iInd, cCod, iPres, cDes, cTiV, cDtoPP, cSwDep, dCanEnt, dCanCamb, dCanDepo, dCanVenta,
                dPrecio, dFianza, dImpo, dTarCli, dFianCli);
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
    }

    public String getcCod() {
        return cCod;
    }

    public int getiPres() {
        return iPres;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcSwDep() {
        return cSwDep;
    }

    public float getdCanEnt() {
        return dCanEnt;
    }

    public float getdCanCamb() {
        return dCanCamb;
    }

    public float getdCanDepo() {
        return dCanDepo;
    }

    public float getdCanVenta() {
        return dCanVenta;
    }

    public float getdPrecio() {
        return dPrecio;
    }

    public float getdFianza() {
        return dFianza;
    }

    public float getdImpo() {
        return dImpo;
    }

    public int getiDeciCan() {
        return iDeciCan;
    }

    public int getiDeciPre() {
        return iDeciPre;
    }
}
