package welrozo.beans;

/**
 * One line of the stock, load, regularisation or inventory listings (FrmLista*): article,
 * presentation, names, the quantities already formatted for showing (quantity, units, packs and
 * remainder, price, amount), whether it has lots, the fields to show, article type, negative flag,
 * the remainder and packs as numbers, the quantity decimals and grouping name, and the load number
 * and line it comes from (0 when it comes from none).
 */
public class TmpINV {
    private String cCod;
    private int iPres;
    private String cDes;
    private String cRes;
    private String cCan;
    private String cUnd;
    private String cAgru;
    private String cResto;
    private String cTar;
    private String cImp;
    private String cHayTRZ;
    private String cCampos;
    private String cTipoArt;
    private String cNeg;
    private float dResto;
    private int iAgru;
    private int iDeciCan;
    private String cNomAgru;
    private int iRecarga;
    private int iLin;

    public TmpINV(String cCod, int iPres, String cDes, String cRes, String cCan, String cUnd, String cAgru, String cResto, String cTar, String cImp, String cHayTRZ, String cCampos, String cTipoArt, String cNeg, float dResto, int iAgru, int iDeciCan, String cNomAgru, int iRecarga, int iLin) {
        this.cCod = cCod;
        this.iPres = iPres;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cCan = cCan;
        this.cUnd = cUnd;
        this.cAgru = cAgru;
        this.cResto = cResto;
        this.cTar = cTar;
        this.cImp = cImp;
        this.cHayTRZ = cHayTRZ;
        this.cCampos = cCampos;
        this.cTipoArt = cTipoArt;
        this.cNeg = cNeg;
        this.dResto = dResto;
        this.iAgru = iAgru;
        this.iDeciCan = iDeciCan;
        this.cNomAgru = cNomAgru;
        this.iRecarga = iRecarga;
        this.iLin = iLin;
    }

    public String getCod() {
        return cCod == null ? "" : cCod;
    }

    public int getPres() {
        return iPres;
    }

    public String getDes() {
        return cDes == null ? "" : cDes;
    }

    public String getCan() {
        return cCan == null ? "" : cCan;
    }

    public String getUnd() {
        return cUnd == null ? "" : cUnd;
    }

    public String getAgru() {
        return cAgru == null ? "" : cAgru;
    }

    public String getResto() {
        return cResto == null ? "" : cResto;
    }

    public String getTar() {
        return cTar == null ? "" : cTar;
    }

    public String getImp() {
        return cImp == null ? "" : cImp;
    }

    public String getHayTRZ() {
        return cHayTRZ == null ? "" : cHayTRZ;
    }

    public String getCampos() {
        return cCampos == null ? "" : cCampos;
    }

    public String getNeg() {
        return cNeg == null ? "" : cNeg;
    }

    public int getDeciCan() {
        return iDeciCan;
    }

    public String getNomAgru() {
        return cNomAgru == null ? "" : cNomAgru;
    }

    public int getRecarga() {
        return iRecarga;
    }

    public int getLin() {
        return iLin;
    }
}
