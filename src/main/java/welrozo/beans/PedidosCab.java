/*
 * Holds a document header as sixty values passed to one constructor in a fixed order and read back
 * through getters. There are no setters, so a changed header means building a new object. Unlike
 * NuevoCli or OrdRutas, the getters return text as stored, null included, so callers must allow
 * for a null. Four values have two getters under different names that return the same field:
 * getSerie and getcSerie, getCentro and getiCentro, getTermi and getiTermi, getNumero and
 * getdNumero.
 */
package welrozo.beans;

/**
 * Header of a sales document (PEDIDOSCAB): key, document kind, client and fiscal address,
 * commercial data, options that drive the totals (PV, TR, logistics, invoicing fee, financing)
 * and what was paid. Dates are dd/MM/yyyy here (yyyyMMdd in the table).
 */
public class PedidosCab {
    /**
     * Kept next to iEje, cSerie, iCentro, iTermi and dNumero; nothing here checks that this key
     * agrees with them.
     */
    private String cPedido;
    private int iEje;
    private String cSerie;
    private int iCentro;
    private int iTermi;
    /**
     * Held as a float, which MdShared.DASENV turns into text with a decimal point. A float holds
     * whole numbers exactly only up to 16777216 (2^24).
     */
    private float dNumero;
    private String cDocDoc;
    private String cTipoDoc;
    private String cDos;
    /**
     * Both dates use the dd/MM/yyyy pattern of the class note, the same one that
     * MdShared.getFechaActual produces for today. getFecha returns this field.
     */
    private String cFechaMov;
    private String cFechaSum;
    private String cHoraMov;
    private int iAge;
    private int iVen;
    private String cCliente;
    private int iDE;
    private String cNomFis;
    private String cNomCom;
    private String cNIF;
    private String cFSigla;
    private String cFDom;
    private String cFNum;
    private String cFCodPo;
    private String cFPob;
    private String cFProv;
    private String cProveedor;
    private String cAlbaranNE;
    private String cPedidoNE;
    private int iTari;
    private int iAgencia;
    private int iCanal;
    private int iEstab;
    private int iFide;
    private String cFacTipologia;
    private int iRutMov;
    private int iRutRepa;
    private int iForPago;
    private int iRegFis;
    private String cRegFisReq;
    /**
     * PV and TR each come as a pair, a switch text plus a type text (cTipoPV, cTipoTR). Both are
     * stored and returned unchanged, without any check of their values.
     */
    private String cPV;
    private String cTipoPV;
    private String cTR;
    private String cTipoTR;
    private int iIvaProm;
    private float dDtoQto;
    private float dDtoMer;
    /**
     * The logistics option is a text switch with its amount in dLogImporte. The invoicing fee
     * works the same way, with cGesFac and dGesFacImp; neither amount is derived from its switch
     * here.
     */
    private String cFacLog;
    private float dLogImporte;
    private String cGesFac;
    private float dGesFacImp;
    /**
     * The financing values, from dFinPorce to dFinCreq, are stored as given. This class derives
     * none of them from the others, so keeping dFinImp, dFinCiva and dFinCreq in step with their
     * rates is up to whoever builds the header.
     */
    private float dFinPorce;
    private int iFinIVA;
    private float dFinPorIva;
    private float dFinPorReq;
    private float dFinImp;
    private float dFinCiva;
    private float dFinCreq;
    private float dFianza;
    /**
     * What was paid is kept beside dEfec and dFianza; nothing here ties the three together or
     * checks them against the totals.
     */
    private float dPagado;
    private float dEfec;

    /**
     * There are sixty positional arguments with long runs of the same type (String, int, float),
     * so swapping two neighbours still compiles. Callers must follow the field order above
     * exactly.
     */
    public PedidosCab(String cPedido, int iEje, String cSerie, int iCentro, int iTermi, float dNumero, String cDocDoc,
            String cTipoDoc, String cDos, String cFechaMov, String cFechaSum, String cHoraMov, int iAge,
            int iVen, String cCliente, int iDE, String cNomFis, String cNomCom, String cNIF, String cFSigla,
            String cFDom, String cFNum, String cFCodPo, String cFPob, String cFProv, String cProveedor,
            String cAlbaranNE, String cPedidoNE, int iTari, int iAgencia, int iCanal, int iEstab, int iFide,
            String cFacTipologia, int iRutMov, int iRutRepa, int iForPago, int iRegFis, String cRegFisReq,
            String cPV, String cTipoPV, String cTR, String cTipoTR, int iIvaProm, float dDtoQto, float dDtoMer,
            String cFacLog, float dLogImporte, String cGesFac, float dGesFacImp, float dFinPorce, int iFinIVA,
            float dFinPorIva, float dFinPorReq, float dFinImp, float dFinCiva, float dFinCreq, float dFianza,
            float dPagado, float dEfec) {
        this.cPedido = cPedido;
        this.iEje = iEje;
        this.cSerie = cSerie;
        this.iCentro = iCentro;
        this.iTermi = iTermi;
        this.dNumero = dNumero;
        this.cDocDoc = cDocDoc;
        this.cTipoDoc = cTipoDoc;
        this.cDos = cDos;
        this.cFechaMov = cFechaMov;
        this.cFechaSum = cFechaSum;
        this.cHoraMov = cHoraMov;
        this.iAge = iAge;
        this.iVen = iVen;
        this.cCliente = cCliente;
        this.iDE = iDE;
        this.cNomFis = cNomFis;
        this.cNomCom = cNomCom;
        this.cNIF = cNIF;
        this.cFSigla = cFSigla;
        this.cFDom = cFDom;
        this.cFNum = cFNum;
        this.cFCodPo = cFCodPo;
        this.cFPob = cFPob;
        this.cFProv = cFProv;
        this.cProveedor = cProveedor;
        this.cAlbaranNE = cAlbaranNE;
        this.cPedidoNE = cPedidoNE;
        this.iTari = iTari;
        this.iAgencia = iAgencia;
        this.iCanal = iCanal;
        this.iEstab = iEstab;
        this.iFide = iFide;
        this.cFacTipologia = cFacTipologia;
        this.iRutMov = iRutMov;
        this.iRutRepa = iRutRepa;
        this.iForPago = iForPago;
        this.iRegFis = iRegFis;
        this.cRegFisReq = cRegFisReq;
        this.cPV = cPV;
        this.cTipoPV = cTipoPV;
        this.cTR = cTR;
        this.cTipoTR = cTipoTR;
        this.iIvaProm = iIvaProm;
        this.dDtoQto = dDtoQto;
        this.dDtoMer = dDtoMer;
        this.cFacLog = cFacLog;
        this.dLogImporte = dLogImporte;
        this.cGesFac = cGesFac;
        this.dGesFacImp = dGesFacImp;
        this.dFinPorce = dFinPorce;
        this.iFinIVA = iFinIVA;
        this.dFinPorIva = dFinPorIva;
        this.dFinPorReq = dFinPorReq;
        this.dFinImp = dFinImp;
        this.dFinCiva = dFinCiva;
        this.dFinCreq = dFinCreq;
        this.dFianza = dFianza;
        this.dPagado = dPagado;
        this.dEfec = dEfec;
    }

    public String getPedido() {
        return cPedido;
    }

    public int getEje() {
        return iEje;
    }

    public String getSerie() {
        return cSerie;
    }

    public String getcSerie() {
        return cSerie;
    }

    public int getCentro() {
        return iCentro;
    }

    public int getiCentro() {
        return iCentro;
    }

    public int getTermi() {
        return iTermi;
    }

    public int getiTermi() {
        return iTermi;
    }

    public float getNumero() {
        return dNumero;
    }

    public float getdNumero() {
        return dNumero;
    }

    public String getDocDoc() {
        return cDocDoc;
    }

    public String getTipoDoc() {
        return cTipoDoc;
    }

    public String getDos() {
        return cDos;
    }

    /**
     * Returns cFechaMov despite the shorter name; cFechaSum has its own getter.
     */
    public String getFecha() {
        return cFechaMov;
    }

    public String getFechaSum() {
        return cFechaSum;
    }

    public String getHoraMov() {
        return cHoraMov;
    }

    public int getAge() {
        return iAge;
    }

    public int getVen() {
        return iVen;
    }

    public String getCliente() {
        return cCliente;
    }

    public int getDE() {
        return iDE;
    }

    public String getNomFis() {
        return cNomFis;
    }

    public String getNomCom() {
        return cNomCom;
    }

    public String getNIF() {
        return cNIF;
    }

    public String getFSigla() {
        return cFSigla;
    }

    public String getFDom() {
        return cFDom;
    }

    public String getFNum() {
        return cFNum;
    }

    public String getFCodPo() {
        return cFCodPo;
    }

    public String getFPob() {
        return cFPob;
    }

    public String getFProv() {
        return cFProv;
    }

    public String getProveedor() {
        return cProveedor;
    }

    public String getAlbaranNE() {
        return cAlbaranNE;
    }

    public String getPedidoNE() {
        return cPedidoNE;
    }

    public int getTari() {
        return iTari;
    }

    public int getAgencia() {
        return iAgencia;
    }

    public int getCanal() {
        return iCanal;
    }

    public int getEstab() {
        return iEstab;
    }

    public int getFide() {
        return iFide;
    }

    public String getFacTipologia() {
        return cFacTipologia;
    }

    public int getRutMov() {
        return iRutMov;
    }

    public int getRutRepa() {
        return iRutRepa;
    }

    public int getForPago() {
        return iForPago;
    }

    public int getRegFis() {
        return iRegFis;
    }

    public String getRegFisReq() {
        return cRegFisReq;
    }

    public String getPV() {
        return cPV;
    }

    public String getTipoPV() {
        return cTipoPV;
    }

    public String getTR() {
        return cTR;
    }

    public String getTipoTR() {
        return cTipoTR;
    }

    public int getIvaProm() {
        return iIvaProm;
    }

    public float getDtoQto() {
        return dDtoQto;
    }

    /**
     * Named with the d prefix, unlike getDtoQto just above; both return the stored discount
     * unchanged.
     */
    public float getdDtoMer() {
        return dDtoMer;
    }

    public String getFacLog() {
        return cFacLog;
    }

    public float getLogImporte() {
        return dLogImporte;
    }

    public String getGesFac() {
        return cGesFac;
    }

    public float getGesFacImp() {
        return dGesFacImp;
    }

    public float getFinPorce() {
        return dFinPorce;
    }

    public int getFinIVA() {
        return iFinIVA;
    }

    public float getFinPorIva() {
        return dFinPorIva;
    }

    public float getFinPorReq() {
        return dFinPorReq;
    }

    /**
     * Named with the d prefix, unlike the other financing getters; it returns dFinImp as given to
     * the constructor.
     */
    public float getdFinImp() {
        return dFinImp;
    }

    public float getFinCiva() {
        return dFinCiva;
    }

    public float getFinCreq() {
        return dFinCreq;
    }

    public float getFianza() {
        return dFianza;
    }

    public float getPagado() {
        return dPagado;
    }

    /**
     * Returns dEfec as stored; it is never derived from dPagado.
     */
    public float getEfec() {
        return dEfec;
    }
}
