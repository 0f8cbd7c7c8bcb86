/*
 * Holds one read-only snapshot of the GENERAL settings. The constructor copies its 48 arguments
 * into 48 private fields, and nothing changes them afterwards because the class declares no
 * setters. Getters return the stored field directly, so a null string column comes back as null
 * and an amount comes back with float precision. Any change of a setting, including the next-visit
 * route position, needs a new General built with every argument again.
 */
package welrozo.beans;

/**
 * The single GENERAL row (fiGenCod = 1): year, agent, vendor, vehicle, decimals, option strings
 * and the route position of the next visit. Fields follow the GENERAL column order.
 */
public class General {
    private int iCod;
    private String cNomFiscal;
    /**
     * Year, agent, vendor and vehicle are plain ints with no range check, so zero or negative
     * values pass through unchanged.
     */
    private int iEje;
    private int iAge;
    private int iVen;
    private int iVeh;
    /**
     * The four decimal settings are stored exactly as passed. Nothing here clamps them, so code
     * that formats with them must cope with zero or negative counts.
     */
    private int iDeciCan;
    private int iDeciPre;
    private int iDeciDto;
    private int iDeciPV;
    /**
     * Five int settings sharing the Ag prefix, each returned unchanged by its own getter.
     */
    private int iAgAlm;
    private int iAgBas;
    private int iAgLog;
    private int iAgCom;
    private int iAgCsm;
    /**
     * The option strings are kept as the references passed in. Unlike some other beans, their
     * getters do not turn null into an empty string.
     */
    private String cFun;
    private String cVarios;
    private String cVar2;
    private String cPlus;
    private String cGesDOS;
    private String cDtoMenVta;
    private String cEnvases;
    private String cResiduos;
    private String cVerde;
    private String cPrDef;
    private String cPrEx;
    private String cF10E;
    private String cF10I;
    private String cSelCli;
    private String cTrzObli;
    private String cTrzPedi;
    /**
     * Three int settings with the Tiva prefix, read through getTivaGF, getTivaLog and getTivaProm.
     */
    private int iTivaGF;
    private int iTivaLog;
    private int iTivaProm;
    private int iRegi;
    /**
     * These two amounts are float, not double, so whole values above 2^24 lose exactness; for
     * example, 16777217 is stored as 16777216.0.
     */
    private float dRenta;
    private float dMaxEfe;
    /**
     * The working date stays a string, and the class neither parses nor validates its format.
     */
    private String cFecWork;
    private String cDistriGRE;
    private String cRutero;
    private String cManual;
    private String cVisita;
    private String cYaCli;
    private int iYaDE;
    /**
     * These four ints give the route position of the next visit as it was when the row was read.
     * With no setters, moving to another position means building a new General.
     */
    private int iPosRuta;
    private int iPosOrden;
    private int iPosDia;
    private int iPosInd;

    /**
     * Parameters are positional and many neighbours share a type, so swapping two ints or two
     * strings still compiles and silently stores a value in the wrong field. Keep the argument
     * order identical to the field order.
     */
    public General(int iCod, String cNomFiscal, int iEje, int iAge, int iVen, int iVeh, int iDeciCan,
            int iDeciPre, int iDeciDto, int iDeciPV, int iAgAlm, int iAgBas, int iAgLog, int iAgCom,
            int iAgCsm, String cFun, String cVarios, String cVar2, String cPlus, String cGesDOS,
            String cDtoMenVta, String cEnvases, String cResiduos, String cVerde, String cPrDef,
            String cPrEx, String cF10E, String cF10I, String cSelCli, String cTrzObli, String cTrzPedi,
            int iTivaGF, int iTivaLog, int iTivaProm, int iRegi, float dRenta, float dMaxEfe,
            String cFecWork, String cDistriGRE, String cRutero, String cManual, String cVisita,
            String cYaCli, int iYaDE, int iPosRuta, int iPosOrden, int iPosDia, int iPosInd) {
        this.iCod = iCod;
        this.cNomFiscal = cNomFiscal;
        this.iEje = iEje;
        this.iAge = iAge;
        this.iVen = iVen;
        this.iVeh = iVeh;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.iDeciDto = iDeciDto;
        this.iDeciPV = iDeciPV;
        this.iAgAlm = iAgAlm;
        this.iAgBas = iAgBas;
        this.iAgLog = iAgLog;
        this.iAgCom = iAgCom;
        this.iAgCsm = iAgCsm;
        this.cFun = cFun;
        this.cVarios = cVarios;
        this.cVar2 = cVar2;
        this.cPlus = cPlus;
        this.cGesDOS = cGesDOS;
        this.cDtoMenVta = cDtoMenVta;
        this.cEnvases = cEnvases;
        this.cResiduos = cResiduos;
        this.cVerde = cVerde;
        this.cPrDef = cPrDef;
        this.cPrEx = cPrEx;
        this.cF10E = cF10E;
        this.cF10I = cF10I;
        this.cSelCli = cSelCli;
        this.cTrzObli = cTrzObli;
        this.cTrzPedi = cTrzPedi;
        this.iTivaGF = iTivaGF;
        this.iTivaLog = iTivaLog;
        this.iTivaProm = iTivaProm;
        this.iRegi = iRegi;
        this.dRenta = dRenta;
        this.dMaxEfe = dMaxEfe;
        this.cFecWork = cFecWork;
        this.cDistriGRE = cDistriGRE;
        this.cRutero = cRutero;
        this.cManual = cManual;
        this.cVisita = cVisita;
        this.cYaCli = cYaCli;
        this.iYaDE = iYaDE;
        this.iPosRuta = iPosRuta;
        this.iPosOrden = iPosOrden;
        this.iPosDia = iPosDia;
        this.iPosInd = iPosInd;
    }

    public int getEje() {
        return iEje;
    }

    public int getAge() {
        return iAge;
    }

    public int getVen() {
        return iVen;
    }

    public int getVeh() {
        return iVeh;
    }

    public int getDeciCan() {
        return iDeciCan;
    }

    public int getDeciPre() {
        return iDeciPre;
    }

    public int getDeciDto() {
        return iDeciDto;
    }

    public int getDeciPV() {
        return iDeciPV;
    }

    public int getAgAlm() {
        return iAgAlm;
    }

    public int getAgBas() {
        return iAgBas;
    }

    public int getAgLog() {
        return iAgLog;
    }

    public int getAgCom() {
        return iAgCom;
    }

    public int getAgCsm() {
        return iAgCsm;
    }

    public String getFun() {
        return cFun;
    }

    public String getVarios() {
        return cVarios;
    }

    /**
     * Unlike the other getters, this one keeps the c prefix in its name, so callers must use
     * getcVar2.
     */
    public String getcVar2() {
        return cVar2;
    }

    public String getPlus() {
        return cPlus;
    }

    public String getGesDOS() {
        return cGesDOS;
    }

    public String getDtoMenVta() {
        return cDtoMenVta;
    }

    public String getEnvases() {
        return cEnvases;
    }

    public String getResiduos() {
        return cResiduos;
    }

    public String getVerde() {
        return cVerde;
    }

    public String getPrDef() {
        return cPrDef;
    }

    public String getPrEx() {
        return cPrEx;
    }

    public String getF10E() {
        return cF10E;
    }

    public String getF10I() {
        return cF10I;
    }

    public String getSelCli() {
        return cSelCli;
    }

    public String getTrzObli() {
        return cTrzObli;
    }

    public String getTrzPedi() {
        return cTrzPedi;
    }

    public int getTivaGF() {
        return iTivaGF;
    }

    public int getTivaLog() {
        return iTivaLog;
    }

    public int getTivaProm() {
        return iTivaProm;
    }

    public int getRegi() {
        return iRegi;
    }

    /**
     * Returns the raw float; no rounding to any decimal setting is applied here.
     */
    public float getRenta() {
        return dRenta;
    }

    public float getMaxEfe() {
        return dMaxEfe;
    }

    public String getFecWork() {
        return cFecWork;
    }

    public String getRutero() {
        return cRutero;
    }

    public String getManual() {
        return cManual;
    }

    public String getVisita() {
        return cVisita;
    }

    public String getYaCli() {
        return cYaCli;
    }

    public int getYaDE() {
        return iYaDE;
    }

    /**
     * No method combines the four route position fields, so a caller needing the full position
     * reads all four getters.
     */
    public int getPosRuta() {
        return iPosRuta;
    }

    public int getPosOrden() {
        return iPosOrden;
    }

    public int getPosDia() {
        return iPosDia;
    }

    public int getPosInd() {
        return iPosInd;
    }
}
