package welrozo.beans;

/**
 * One gift article of a tramo of a kit promotion: the tramo's starting amount (dDesde), what is
 * still lacking to reach it, the gift quantity, whether the tramo is reached (0 no tramo, 1 reached,
 * 2 not reached), whether the gift is chosen (1) and how many gifts the tramo allows.
 */
public class KittArt {
    private String cCodK;
    private int iPresK;
    private String cDes;
    private String cRes;
    private float dDesde;
    private float dValor;
    private float dResto;
    private float dCan;
    private int iDeciCan;
    private int iConseguido;
    private int iElejido;
    private String cImagen;
    private int iNumObs;

    public KittArt(String cCodK, int iPresK, String cDes, String cRes, float dDesde, float dValor, float dResto, float dCan, int iDeciCan, int iConseguido, int iElejido, String cImagen, int iNumObs) {
        this.cCodK = cCodK;
        this.iPresK = iPresK;
        this.cDes = cDes;
        this.cRes = cRes;
        this.dDesde = dDesde;
        this.dValor = dValor;
        this.dResto = dResto;
        this.dCan = dCan;
        this.iDeciCan = iDeciCan;
        this.iConseguido = iConseguido;
        this.iElejido = iElejido;
        this.cImagen = cImagen;
        this.iNumObs = iNumObs;
    }

    public String getcCodK() {
        return cCodK;
    }

    public int getiPresK() {
        return iPresK;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcRes() {
        return cRes;
    }

    public float getdDesde() {
        return dDesde;
    }

    public float getdValor() {
        return dValor;
    }

    public float getdResto() {
        return dResto;
    }

    public float getdCan() {
        return dCan;
    }

    public int getiDeciCan() {
        return iDeciCan;
    }

    public int getiConseguido() {
        return iConseguido;
    }

    public int getiElejido() {
        return iElejido;
    }

    public String getcImagen() {
        return cImagen;
    }

    public int getiNumObs() {
        return iNumObs;
    }
}
