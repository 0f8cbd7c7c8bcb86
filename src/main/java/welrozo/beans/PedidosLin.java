/*
 * Holds one sales document line as a plain mutable bean with no logic of its own, only field
 * storage plus getters and setters. The four populated constructors each fill a different subset
 * of the fields, depending on what the calling query selected. Every field a constructor does not
 * receive keeps the Java default: null for strings, 0 for numbers and false for the red mark. A
 * caller must know which constructor built an instance before trusting a getter. A zero or null
 * may mean "not selected" rather than a stored value. Nothing is validated, so any value passed
 * in, including null, is kept as given.
 */
package welrozo.beans;

/**
 * One line of a sales document (PEDIDOSLIN), keyed by order, year, series, centre, terminal,
 * number, line and sub-line. Lists also carry display data that is not stored: image, decimals,
 * packaging names, the red mark, and for the client document list the client and address.
 */
public class PedidosLin {
    /**
     * The key fields run from cPed through iSubLinea. All four populated constructors set cPed,
     * iEje, cSer, iCen, iTer and dNum, so two instances from different queries can still be
     * matched on these six.
     */
    private String cPed;
    private int iEje;
    private String cSer;
    private int iCen;
    private int iTer;
    /**
     * The document number is a float, which holds every whole number exactly only up to
     * 16,777,216. For example, 16,777,217 would be kept as 16,777,216, so numbers in that range
     * cannot be told apart here.
     */
    private float dNum;
    private int iLinea;
    private int iSubLinea;
    /**
     * This is null on client document lines, because that constructor receives no article code.
     */
    private String cArticulo;
    private int iPress;
    private String cSiPress;
    private String cSiDOS;
    private String cDesc;
    /**
     * Only the full-row constructor sets iTIVA, and it has a getter but no setter, so it is 0 on
     * every other kind of instance.
     */
    private int iTIVA;
    private String cTipArt;
    /**
     * The classification codes iSecc through iMar, and the unit fields cSiUnd through iUnd that
     * follow, are filled only by the full-row constructor; list lines have them at 0 or null
     * unless a setter is called.
     */
    private int iSecc;
    private int iDiv;
    private int iFam;
    private int iSf;
    private int iGru;
    private int iFab;
    private int iMar;
    private String cSiUnd;
    private int iMedi;
    /**
     * The full-row constructor is the only one that fills dMulti and the dU* unit factors. The
     * list constructors carry their own multiplier and units in dArtMult and dArtUnd* instead, so
     * on list lines these fields stay 0.
     */
    private float dMulti;
    private float dUCom;
    private float dULog;
    private float dULoB;
    private float dCalB;
    private float dUAlm;
    private int iUnd;
    /**
     * The full-row constructor sets all six quantities from dCANAlm through dCan. The list
     * constructor sets only dCANLog and dCan, while the margin and client document constructors
     * set only dCan.
     */
    private float dCANAlm;
    private float dCANBas;
    private float dCANLog;
    private float dCANCom;
    private float dCANCsm;
    private float dCan;
    /**
     * The packaging data comes as six parallel groups, Alm, Bas, Log, Com, Csm and Pes. Each group
     * has a code, an int Prs, a float Tar, a string TaV and a float Can. Only the full-row
     * constructor fills any of these 30 fields.
     */
    private String cEnvAlmCod;
    private int iEnvAlmPrs;
    private float dEnvAlmTar;
    private String cEnvAlmTaV;
    private float dEnvAlmCan;
    private String cEnvBasCod;
    private int iEnvBasPrs;
    private float dEnvBasTar;
    private String cEnvBasTaV;
    private float dEnvBasCan;
    private String cEnvLogCod;
    private int iEnvLogPrs;
    private float dEnvLogTar;
    private String cEnvLogTaV;
    private float dEnvLogCan;
    private String cEnvComCod;
    private int iEnvComPrs;
    private float dEnvComTar;
    private String cEnvComTaV;
    private float dEnvComCan;
    private String cEnvCsmCod;
    private int iEnvCsmPrs;
    private float dEnvCsmTar;
    private String cEnvCsmTaV;
    private float dEnvCsmCan;
    private String cEnvPesCod;
    private int iEnvPesPrs;
    private float dEnvPesTar;
    private String cEnvPesTaV;
    private float dEnvPesCan;
    /**
     * dTara, dDtoPP, dIPV, iGTR, cEsEnv and cDep are set only through the full-row constructor or
     * their setters.
     */
    private float dTara;
    /**
     * The full-row, list and margin constructors set dPrecio. The client document constructor does
     * not, so it reads 0 there.
     */
    private float dPrecio;
    /**
     * The discount is held as two fields: cTDto is a string kind and dDto is a float amount. Every
     * constructor that sets one also sets the other, so the two stay consistent at construction.
     */
    private String cTDto;
    private float dDto;
    private String cDtoPP;
    private float dIPV;
    private int iGTR;
    private String cEsEnv;
    private String cDep;
    /**
     * cFia is a string and dFia is a float, and both share the Fia name. The accessors tell them
     * apart by parameter type and method name, as noted on the float setter and getFianza.
     */
    private String cFia;
    private float dFia;
    /**
     * The four weights and four volumes come only from the full-row constructor.
     */
    private float dPesAlm;
    private float dPesLog;
    private float dPesCom;
    private float dPesCsm;
    private float dVolAlm;
    private float dVolLog;
    private float dVolCom;
    private float dVolCsm;
    /**
     * Every populated constructor sets iProm and the three type codes iCoETip, iOfeTip and
     * iPrETipo. They are the promotion data that is always present outside the default
     * constructor.
     */
    private int iProm;
    private String cRet;
    /**
     * Apart from iCoETip, the CoE group is filled only by the full-row constructor or its setters.
     */
    private String cCoE;
    private String cCoECla;
    private int iCoETip;
    private float dCoEVal;
    private int iCoEApli;
    private float dCoEPreRES;
    private String cCoETipRES;
    private float dCoEDtoRES;
    private float dCoEPreAJU;
    private String cCoELab;
    /**
     * The Ofe group is mostly filled by the full-row constructor only. The exceptions are cOfeCla,
     * which the list and margin constructors also set, and iOfeTip, which every populated
     * constructor sets.
     */
    private String cOfe;
    private String cOfeCla;
    private int iOfeTip;
    private float dOfeValor;
    private float dOfeAdi;
    private int iOfeApli;
    private float dOfePreRES;
    private String cOfeTipRES;
    private float dOfeDtoRES;
    private String cOfeLabel;
    /**
     * The PrE group works like the Ofe group: cPrECla comes from the list and margin constructors
     * too. dPrEVal is set by the full-row and list constructors but not the margin one, where it
     * stays 0.
     */
    private String cPrE;
    private String cPrECla;
    private int iPrETipo;
    private float dPrEVal;
    private float dPrEAdi;
    /**
     * cTrz and cRecu are set by the full-row, list and margin constructors, but not by the client
     * document one.
     */
    private String cTrz;
    private String cRecu;
    private String cForNum;
    private float dPrTarifa;
    private String cInci;
    private String cUltVta;
    private float dUndCan;
    private float dUndTol;
    private float dTamU;
    private float dTamC;
    private float dPrAju;
    /**
     * cTeleventa, cClaveLP and cDesc1 come from the full-row, list and margin constructors.
     */
    private String cTeleventa;
    private String cClaveLP;
    private String cQuinL;
    private String cHRL;
    private String cDesc1;
    private String cPrEApliFra;
    private String cPelTipoIva;
    /**
     * The full-row, list and client document constructors set cClasesART, cClaveAP, dPrEExterna,
     * cPrERefeEsta and iReserva. cProvision and cDepoExc come only from the full-row and list
     * constructors. The margin constructor sets none of these seven.
     */
    private String cClasesART;
    private String cClaveAP;
    private float dPrEExterna;
    private String cPrERefeEsta;
    private int iReserva;
    private String cProvision;
    private String cDepoExc;
    // Display data, not columns.
    private String cImagen;
    /**
     * Decimal counts are set only by the list and margin constructors. On a full row they read 0.
     */
    private int iDeciCan;
    private int iDeciPre;
    private int iDeciDto;
    private int iDeciPV;
    private String cDesInc;
    /**
     * These are the multiplier and the four unit factors that come with a list line. They are kept
     * apart from dMulti and dU*, so list data never overwrites stored-row values.
     */
    private float dArtMult;
    private float dArtUndCsm;
    private float dArtUndCom;
    private float dArtUndLog;
    private float dArtUndAlm;
    /**
     * There is one name for each of the five packaging levels Alm, Bas, Log, Com and Csm. Pes has
     * no name field. Only the list and margin constructors fill these.
     */
    private String cNomAlm;
    private String cNomBas;
    private String cNomLog;
    private String cNomCom;
    private String cNomCsm;
    /**
     * The red mark comes only from the list and margin constructors. It is false on any other
     * instance.
     */
    private boolean lRojo;
    /**
     * The margin constructor is the only place that sets dPorRen and dPreCos, and neither has a
     * setter.
     */
    private float dPorRen;
    private float dPreCos;
    /**
     * The client document constructor is the only one that sets the five client fields, and none
     * of them has a setter.
     */
    private String cCliente;
    private int iCliDE;
    private String cCliNomFis;
    private String cCliNomCom;
    private String cCliDir;

    /**
     * Leaves every field at its default. Because there are no setters for iLinea, iSubLinea,
     * iTIVA, the decimal counts, the red mark, dPorRen, dPreCos or the client fields, an instance
     * built this way keeps those at 0, false or null for good.
     */
    public PedidosLin() {
    }

    /** A whole row as GestorPedLIN.leePedidoLin reads it, in column order. */
    public PedidosLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea, int iSubLinea,
            String cArticulo, int iPress, String cSiPress, String cSiDOS, String cDesc, int iTIVA,
            String cTipArt, int iSecc, int iDiv, int iFam, int iSf, int iGru, int iFab, int iMar,
            String cSiUnd, int iMedi, float dMulti, float dUCom, float dULog, float dULoB, float dCalB,
            float dUAlm, int iUnd, float dCANAlm, float dCANBas, float dCANLog, float dCANCom, float dCANCsm,
            float dCan, String cEnvAlmCod, int iEnvAlmPrs, float dEnvAlmTar, String cEnvAlmTaV,
            float dEnvAlmCan, String cEnvBasCod, int iEnvBasPrs, float dEnvBasTar, String cEnvBasTaV,
            float dEnvBasCan, String cEnvLogCod, int iEnvLogPrs, float dEnvLogTar, String cEnvLogTaV,
            float dEnvLogCan, String cEnvComCod, int iEnvComPrs, float dEnvComTar, String cEnvComTaV,
            float dEnvComCan, String cEnvCsmCod, int iEnvCsmPrs, float dEnvCsmTar, String cEnvCsmTaV,
            float dEnvCsmCan, String cEnvPesCod, int iEnvPesPrs, float dEnvPesTar, String cEnvPesTaV,
            float dEnvPesCan, float dTara, float dPrecio, String cTDto, float dDto, String cDtoPP, float dIPV,
            int iGTR, String cEsEnv, String cDep, String cFia, float dFia, float dPesAlm, float dPesLog,
            float dPesCom, float dPesCsm, float dVolAlm, float dVolLog, float dVolCom, float dVolCsm,
            int iProm, String cRet, String cCoE, String cCoECla, int iCoETip, float dCoEVal, int iCoEApli,
            float dCoEPreRES, String cCoETipRES, float dCoEDtoRES, float dCoEPreAJU, String cCoELab,
            String cOfe, String cOfeCla, int iOfeTip, float dOfeValor, float dOfeAdi, int iOfeApli,
            float dOfePreRES, String cOfeTipRES, float dOfeDtoRES, String cOfeLabel, String cPrE,
            String cPrECla, int iPrETipo, float dPrEVal, float dPrEAdi, String cTrz, String cRecu,
            String cForNum, float dPrTarifa, String cInci, String cUltVta, float dUndCan, float dUndTol,
            float dTamU, float dTamC, float dPrAju, String cTeleventa, String cClaveLP, String cQuinL,
            String cHRL, String cDesc1, String cPrEApliFra, String cPelTipoIva, String cClasesART,
            String cClaveAP, float dPrEExterna, String cPrERefeEsta, int iReserva, String cProvision,
            String cDepoExc) {
        // Assigns each argument to the field of the same name and does nothing else. Many
        // neighbouring parameters share a type, such as runs of float or String, so passing
        // columns in the wrong order still compiles and silently stores values in the wrong
        // fields. The display fields and the client fields are never touched here.
        this.cPed = cPed;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.iLinea = iLinea;
        this.iSubLinea = iSubLinea;
        this.cArticulo = cArticulo;
        this.iPress = iPress;
        this.cSiPress = cSiPress;
        this.cSiDOS = cSiDOS;
        this.cDesc = cDesc;
        this.iTIVA = iTIVA;
        this.cTipArt = cTipArt;
        this.iSecc = iSecc;
        this.iDiv = iDiv;
        this.iFam = iFam;
        this.iSf = iSf;
        this.iGru = iGru;
        this.iFab = iFab;
        this.iMar = iMar;
        this.cSiUnd = cSiUnd;
        this.iMedi = iMedi;
        this.dMulti = dMulti;
        this.dUCom = dUCom;
        this.dULog = dULog;
        this.dULoB = dULoB;
        this.dCalB = dCalB;
        this.dUAlm = dUAlm;
        this.iUnd = iUnd;
        this.dCANAlm = dCANAlm;
        this.dCANBas = dCANBas;
        this.dCANLog = dCANLog;
        this.dCANCom = dCANCom;
        this.dCANCsm = dCANCsm;
        this.dCan = dCan;
        this.cEnvAlmCod = cEnvAlmCod;
        this.iEnvAlmPrs = iEnvAlmPrs;
        this.dEnvAlmTar = dEnvAlmTar;
        this.cEnvAlmTaV = cEnvAlmTaV;
        this.dEnvAlmCan = dEnvAlmCan;
        this.cEnvBasCod = cEnvBasCod;
        this.iEnvBasPrs = iEnvBasPrs;
        this.dEnvBasTar = dEnvBasTar;
        this.cEnvBasTaV = cEnvBasTaV;
        this.dEnvBasCan = dEnvBasCan;
        this.cEnvLogCod = cEnvLogCod;
        this.iEnvLogPrs = iEnvLogPrs;
        this.dEnvLogTar = dEnvLogTar;
        this.cEnvLogTaV = cEnvLogTaV;
        this.dEnvLogCan = dEnvLogCan;
        this.cEnvComCod = cEnvComCod;
        this.iEnvComPrs = iEnvComPrs;
        this.dEnvComTar = dEnvComTar;
        this.cEnvComTaV = cEnvComTaV;
        this.dEnvComCan = dEnvComCan;
        this.cEnvCsmCod = cEnvCsmCod;
        this.iEnvCsmPrs = iEnvCsmPrs;
        this.dEnvCsmTar = dEnvCsmTar;
        this.cEnvCsmTaV = cEnvCsmTaV;
        this.dEnvCsmCan = dEnvCsmCan;
        this.cEnvPesCod = cEnvPesCod;
        this.iEnvPesPrs = iEnvPesPrs;
        this.dEnvPesTar = dEnvPesTar;
        this.cEnvPesTaV = cEnvPesTaV;
        this.dEnvPesCan = dEnvPesCan;
        this.dTara = dTara;
        this.dPrecio = dPrecio;
        this.cTDto = cTDto;
        this.dDto = dDto;
        this.cDtoPP = cDtoPP;
        this.dIPV = dIPV;
        this.iGTR = iGTR;
        this.cEsEnv = cEsEnv;
        this.cDep = cDep;
        this.cFia = cFia;
        this.dFia = dFia;
        this.dPesAlm = dPesAlm;
        this.dPesLog = dPesLog;
        this.dPesCom = dPesCom;
        this.dPesCsm = dPesCsm;
        this.dVolAlm = dVolAlm;
        this.dVolLog = dVolLog;
        this.dVolCom = dVolCom;
        this.dVolCsm = dVolCsm;
        this.iProm = iProm;
        this.cRet = cRet;
        this.cCoE = cCoE;
        this.cCoECla = cCoECla;
        this.iCoETip = iCoETip;
        this.dCoEVal = dCoEVal;
        this.iCoEApli = iCoEApli;
        this.dCoEPreRES = dCoEPreRES;
        this.cCoETipRES = cCoETipRES;
        this.dCoEDtoRES = dCoEDtoRES;
        this.dCoEPreAJU = dCoEPreAJU;
        this.cCoELab = cCoELab;
        this.cOfe = cOfe;
        this.cOfeCla = cOfeCla;
        this.iOfeTip = iOfeTip;
        this.dOfeValor = dOfeValor;
        this.dOfeAdi = dOfeAdi;
        this.iOfeApli = iOfeApli;
        this.dOfePreRES = dOfePreRES;
        this.cOfeTipRES = cOfeTipRES;
        this.dOfeDtoRES = dOfeDtoRES;
        this.cOfeLabel = cOfeLabel;
        this.cPrE = cPrE;
        this.cPrECla = cPrECla;
        this.iPrETipo = iPrETipo;
        this.dPrEVal = dPrEVal;
        this.dPrEAdi = dPrEAdi;
        this.cTrz = cTrz;
        this.cRecu = cRecu;
        this.cForNum = cForNum;
        this.dPrTarifa = dPrTarifa;
        this.cInci = cInci;
        this.cUltVta = cUltVta;
        this.dUndCan = dUndCan;
        this.dUndTol = dUndTol;
        this.dTamU = dTamU;
        this.dTamC = dTamC;
        this.dPrAju = dPrAju;
        this.cTeleventa = cTeleventa;
        this.cClaveLP = cClaveLP;
        this.cQuinL = cQuinL;
        this.cHRL = cHRL;
        this.cDesc1 = cDesc1;
        this.cPrEApliFra = cPrEApliFra;
        this.cPelTipoIva = cPelTipoIva;
        this.cClasesART = cClasesART;
        this.cClaveAP = cClaveAP;
        this.dPrEExterna = dPrEExterna;
        this.cPrERefeEsta = cPrERefeEsta;
        this.iReserva = iReserva;
        this.cProvision = cProvision;
        // cDepoExc is the last stored column. After this the getters cImagen, isRojo, dPorRen and
        // the client fields all read as defaults.
        this.cDepoExc = cDepoExc;
    }

    /** A line as the line lists build it from PEDIDOSLIN joined to ARTICULOS. */
    public PedidosLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea, int iSubLinea,
            String cArticulo, int iPress, String cDesc, String cTipArt, String cRecu, float dCANLog,
            float dCan, int iUnd, float dPrecio, float dDto, String cTDto, String cImagen, int iDeciCan,
            int iDeciPre, int iDeciDto, int iDeciPV, String cTeleventa, String cClaveLP, int iProm,
            int iOfeTip, int iCoETip, int iPrETipo, String cDesInc, String cTrz, float dArtMult,
            float dArtUndCsm, float dArtUndCom, float dArtUndLog, float dArtUndAlm, String cNomAlm,
            String cNomBas, String cNomLog, String cNomCom, String cNomCsm, boolean lRojo, String cDesc1,
            String cOfeCla, String cPrECla, String cClasesART, String cClaveAP, float dPrEExterna,
            String cPrERefeEsta, int iReserva, String cProvision, String cDepoExc, float dPrEVal) {
        // Fills 54 fields: the key, core article data, discounts, the promotion type codes, and
        // the display data drawn from the joined article. The per-level quantities other than
        // dCANLog, the packaging groups and the weights stay at their defaults.
        this.cPed = cPed;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.iLinea = iLinea;
        this.iSubLinea = iSubLinea;
        this.cArticulo = cArticulo;
        this.iPress = iPress;
        this.cDesc = cDesc;
        this.cTipArt = cTipArt;
        this.cRecu = cRecu;
        // This is the only quantity besides dCan that a list line carries. On margin lines the
        // same argument position goes to dPorRen instead.
        this.dCANLog = dCANLog;
        this.dCan = dCan;
        this.iUnd = iUnd;
        this.dPrecio = dPrecio;
        this.dDto = dDto;
        this.cTDto = cTDto;
        // The image and the four decimal counts are display-only. The full-row constructor never
        // sets them, so a full row that needs them must be combined with list data elsewhere.
        this.cImagen = cImagen;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.iDeciDto = iDeciDto;
        this.iDeciPV = iDeciPV;
        this.cTeleventa = cTeleventa;
        this.cClaveLP = cClaveLP;
        this.iProm = iProm;
        this.iOfeTip = iOfeTip;
        this.iCoETip = iCoETip;
        this.iPrETipo = iPrETipo;
        this.cDesInc = cDesInc;
        this.cTrz = cTrz;
        this.dArtMult = dArtMult;
        this.dArtUndCsm = dArtUndCsm;
        this.dArtUndCom = dArtUndCom;
        this.dArtUndLog = dArtUndLog;
        this.dArtUndAlm = dArtUndAlm;
        this.cNomAlm = cNomAlm;
        this.cNomBas = cNomBas;
        this.cNomLog = cNomLog;
        this.cNomCom = cNomCom;
        this.cNomCsm = cNomCsm;
        // lRojo is copied as given. No rule in this class decides when a line is red.
        this.lRojo = lRojo;
        this.cDesc1 = cDesc1;
        this.cOfeCla = cOfeCla;
        this.cPrECla = cPrECla;
        this.cClasesART = cClasesART;
        this.cClaveAP = cClaveAP;
        this.dPrEExterna = dPrEExterna;
        this.cPrERefeEsta = cPrERefeEsta;
        this.iReserva = iReserva;
        this.cProvision = cProvision;
        this.cDepoExc = cDepoExc;
        // dPrEVal is the last parameter here, even though its field is declared among the PrE
        // fields. Callers must pass it after cDepoExc.
        this.dPrEVal = dPrEVal;
    }

    /** A line of the margin screen: the fourteenth value is the margin percentage. */
    public PedidosLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea, int iSubLinea,
            String cArticulo, int iPress, String cDesc, String cTipArt, String cRecu, float dPorRen,
            float dCan, int iUnd, float dPrecio, float dDto, String cTDto, String cImagen, int iDeciCan,
            int iDeciPre, int iDeciDto, int iDeciPV, String cTeleventa, String cClaveLP, int iProm,
            int iOfeTip, int iCoETip, int iPrETipo, String cDesInc, String cTrz, float dArtMult,
            float dArtUndCsm, float dArtUndCom, float dArtUndLog, float dArtUndAlm, String cNomAlm,
            String cNomBas, String cNomLog, String cNomCom, String cNomCsm, boolean lRojo, String cDesc1,
            String cOfeCla, String cPrECla, float dPreCos) {
        // Takes the same first 44 arguments as the list constructor but only 47 in all, not 54.
        // Java therefore picks between the two by argument count. A call with 47 arguments whose
        // fourteenth is meant as a quantity will be stored as a margin percentage instead.
        this.cPed = cPed;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.iLinea = iLinea;
        this.iSubLinea = iSubLinea;
        this.cArticulo = cArticulo;
        this.iPress = iPress;
        this.cDesc = cDesc;
        this.cTipArt = cTipArt;
        this.cRecu = cRecu;
        // The fourteenth argument lands in dPorRen, so dCANLog stays 0 on margin lines and
        // getCANLog returns 0.
        this.dPorRen = dPorRen;
        this.dCan = dCan;
        this.iUnd = iUnd;
        this.dPrecio = dPrecio;
        this.dDto = dDto;
        this.cTDto = cTDto;
        this.cImagen = cImagen;
        this.iDeciCan = iDeciCan;
        this.iDeciPre = iDeciPre;
        this.iDeciDto = iDeciDto;
        this.iDeciPV = iDeciPV;
        this.cTeleventa = cTeleventa;
        this.cClaveLP = cClaveLP;
        this.iProm = iProm;
        this.iOfeTip = iOfeTip;
        this.iCoETip = iCoETip;
        this.iPrETipo = iPrETipo;
        this.cDesInc = cDesInc;
        this.cTrz = cTrz;
        this.dArtMult = dArtMult;
        this.dArtUndCsm = dArtUndCsm;
        this.dArtUndCom = dArtUndCom;
        this.dArtUndLog = dArtUndLog;
        this.dArtUndAlm = dArtUndAlm;
        this.cNomAlm = cNomAlm;
        this.cNomBas = cNomBas;
        this.cNomLog = cNomLog;
        this.cNomCom = cNomCom;
        this.cNomCsm = cNomCsm;
        this.lRojo = lRojo;
        this.cDesc1 = cDesc1;
        this.cOfeCla = cOfeCla;
        this.cPrECla = cPrECla;
        // dPreCos replaces the eight trailing arguments that the list constructor takes.
        // cClasesART through cDepoExc and dPrEVal stay null or 0.
        this.dPreCos = dPreCos;
    }

    /** A document of a client that holds the article, with the delivery address in cCliDir. */
    public PedidosLin(String cPed, float dCan, String cCliNomFis, String cCliNomCom, String cCliente, int iCliDE,
            String cCliDir, int iEje, String cSer, int iCen, int iTer, float dNum, int iProm, int iCoETip,
            int iOfeTip, int iPrETipo, String cClasesART, String cClaveAP, float dPrEExterna,
            String cPrERefeEsta, int iReserva) {
        // The parameter order differs from the other constructors: cPed and dCan come first, then
        // the client fields, and only then the rest of the key. No line number, article or price
        // is taken.
        this.cPed = cPed;
        this.dCan = dCan;
        this.cCliNomFis = cCliNomFis;
        this.cCliNomCom = cCliNomCom;
        this.cCliente = cCliente;
        // iCliDE is stored as given next to cCliente. The two together pick out which client entry
        // cCliDir belongs to.
        this.iCliDE = iCliDE;
        this.cCliDir = cCliDir;
        // Six of the eight key parts are set here. iLinea and iSubLinea are left at 0 and cannot
        // be set later.
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.iProm = iProm;
        this.iCoETip = iCoETip;
        this.iOfeTip = iOfeTip;
        this.iPrETipo = iPrETipo;
        this.cClasesART = cClasesART;
        this.cClaveAP = cClaveAP;
        this.dPrEExterna = dPrEExterna;
        this.cPrERefeEsta = cPrERefeEsta;
        this.iReserva = iReserva;
    }

    public String getPed() {
        return cPed;
    }

    public void setPed(String cPed) {
        this.cPed = cPed;
    }

    public int getEje() {
        return iEje;
    }

    public void setEje(int iEje) {
        this.iEje = iEje;
    }

    public String getSer() {
        return cSer;
    }

    public void setSer(String cSer) {
        this.cSer = cSer;
    }

    public int getCen() {
        return iCen;
    }

    public void setCen(int iCen) {
        this.iCen = iCen;
    }

    public int getTer() {
        return iTer;
    }

    public void setTer(int iTer) {
        this.iTer = iTer;
    }

    /**
     * Returns the float number as stored, so numbers beyond the exact float range come back
     * already rounded.
     */
    public float getNum() {
        return dNum;
    }

    public void setNum(float dNum) {
        this.dNum = dNum;
    }

    /**
     * Returns 0 for instances from the default or client document constructors. Combined with
     * getSubLinea, this cannot pick out a line on those instances.
     */
    public int getLinea() {
        return iLinea;
    }

    public int getSubLinea() {
        return iSubLinea;
    }

    public String getArticulo() {
        return cArticulo;
    }

    public void setArticulo(String cArticulo) {
        this.cArticulo = cArticulo;
    }

    public int getPress() {
        return iPress;
    }

    public void setPress(int iPress) {
        this.iPress = iPress;
    }

    public String getSiPress() {
        return cSiPress;
    }

    public void setSiPress(String cSiPress) {
        this.cSiPress = cSiPress;
    }

    public String getSiDOS() {
        return cSiDOS;
    }

    public void setSiDOS(String cSiDOS) {
        this.cSiDOS = cSiDOS;
    }

    public String getDesc() {
        return cDesc;
    }

    public void setDesc(String cDesc) {
        this.cDesc = cDesc;
    }

    /**
     * Returns 0 unless the instance came from the full-row constructor.
     */
    public int getTIVA() {
        return iTIVA;
    }

    public String getTipArt() {
        return cTipArt;
    }

    public void setTipArt(String cTipArt) {
        this.cTipArt = cTipArt;
    }

    public int getSecc() {
        return iSecc;
    }

    public void setSecc(int iSecc) {
        this.iSecc = iSecc;
    }

    public int getDiv() {
        return iDiv;
    }

    public void setDiv(int iDiv) {
        this.iDiv = iDiv;
    }

    public int getFam() {
        return iFam;
    }

    public void setFam(int iFam) {
        this.iFam = iFam;
    }

    public int getSf() {
        return iSf;
    }

    public void setSf(int iSf) {
        this.iSf = iSf;
    }

    public int getGru() {
        return iGru;
    }

    public void setGru(int iGru) {
        this.iGru = iGru;
    }

    public int getFab() {
        return iFab;
    }

    public void setFab(int iFab) {
        this.iFab = iFab;
    }

    public int getMar() {
        return iMar;
    }

    public void setMar(int iMar) {
        this.iMar = iMar;
    }

    public String getSiUnd() {
        return cSiUnd;
    }

    public void setSiUnd(String cSiUnd) {
        this.cSiUnd = cSiUnd;
    }

    public int getMedi() {
        return iMedi;
    }

    public void setMedi(int iMedi) {
        this.iMedi = iMedi;
    }

    /**
     * The getters from getMulti through getUnd return 0 on list, margin and client document lines.
     * The matching article values there come from dArtMult and dArtUnd*.
     */
    public float getMulti() {
        return dMulti;
    }

    public void setMulti(float dMulti) {
        this.dMulti = dMulti;
    }

    public float getUCom() {
        return dUCom;
    }

    public void setUCom(float dUCom) {
        this.dUCom = dUCom;
    }

    public float getULog() {
        return dULog;
    }

    public void setULog(float dULog) {
        this.dULog = dULog;
    }

    public float getULoB() {
        return dULoB;
    }

    public void setULoB(float dULoB) {
        this.dULoB = dULoB;
    }

    public float getCalB() {
        return dCalB;
    }

    public void setCalB(float dCalB) {
        this.dCalB = dCalB;
    }

    public float getUAlm() {
        return dUAlm;
    }

    public void setUAlm(float dUAlm) {
        this.dUAlm = dUAlm;
    }

    public int getUnd() {
        return iUnd;
    }

    public void setUnd(int iUnd) {
        this.iUnd = iUnd;
    }

    public float getCANAlm() {
        return dCANAlm;
    }

    public void setCANAlm(float dCANAlm) {
        this.dCANAlm = dCANAlm;
    }

    public float getCANBas() {
        return dCANBas;
    }

    public void setCANBas(float dCANBas) {
        this.dCANBas = dCANBas;
    }

    /**
     * Returns a value only for full rows and list lines. Margin lines return 0 here and carry
     * their fourteenth value in getPorRen instead.
     */
    public float getCANLog() {
        return dCANLog;
    }

    public void setCANLog(float dCANLog) {
        this.dCANLog = dCANLog;
    }

    public float getCANCom() {
        return dCANCom;
    }

    public void setCANCom(float dCANCom) {
        this.dCANCom = dCANCom;
    }

    public float getCANCsm() {
        return dCANCsm;
    }

    public void setCANCsm(float dCANCsm) {
        this.dCANCsm = dCANCsm;
    }

    /**
     * This is the one quantity that every populated constructor fills, so it is the quantity to
     * read when an instance's origin is unknown.
     */
    public float getCan() {
        return dCan;
    }

    public void setCan(float dCan) {
        this.dCan = dCan;
    }

    /**
     * The getters for the six packaging groups return null or 0 unless the full-row constructor or
     * the matching setter filled them.
     */
    public String getEnvAlmCod() {
        return cEnvAlmCod;
    }

    public void setEnvAlmCod(String cEnvAlmCod) {
        this.cEnvAlmCod = cEnvAlmCod;
    }

    public int getEnvAlmPrs() {
        return iEnvAlmPrs;
    }

    public void setEnvAlmPrs(int iEnvAlmPrs) {
        this.iEnvAlmPrs = iEnvAlmPrs;
    }

    public float getEnvAlmTar() {
        return dEnvAlmTar;
    }

    public void setEnvAlmTar(float dEnvAlmTar) {
        this.dEnvAlmTar = dEnvAlmTar;
    }

    public String getEnvAlmTaV() {
        return cEnvAlmTaV;
    }

    public void setEnvAlmTaV(String cEnvAlmTaV) {
        this.cEnvAlmTaV = cEnvAlmTaV;
    }

    public float getEnvAlmCan() {
        return dEnvAlmCan;
    }

    public void setEnvAlmCan(float dEnvAlmCan) {
        this.dEnvAlmCan = dEnvAlmCan;
    }

    public String getEnvBasCod() {
        return cEnvBasCod;
    }

    public void setEnvBasCod(String cEnvBasCod) {
        this.cEnvBasCod = cEnvBasCod;
    }

    public int getEnvBasPrs() {
        return iEnvBasPrs;
    }

    public void setEnvBasPrs(int iEnvBasPrs) {
        this.iEnvBasPrs = iEnvBasPrs;
    }

    public float getEnvBasTar() {
        return dEnvBasTar;
    }

    public void setEnvBasTar(float dEnvBasTar) {
        this.dEnvBasTar = dEnvBasTar;
    }

    public String getEnvBasTaV() {
        return cEnvBasTaV;
    }

    public void setEnvBasTaV(String cEnvBasTaV) {
        this.cEnvBasTaV = cEnvBasTaV;
    }

    public float getEnvBasCan() {
        return dEnvBasCan;
    }

    public void setEnvBasCan(float dEnvBasCan) {
        this.dEnvBasCan = dEnvBasCan;
    }

    public String getEnvLogCod() {
        return cEnvLogCod;
    }

    public void setEnvLogCod(String cEnvLogCod) {
        this.cEnvLogCod = cEnvLogCod;
    }

    public int getEnvLogPrs() {
        return iEnvLogPrs;
    }

    public void setEnvLogPrs(int iEnvLogPrs) {
        this.iEnvLogPrs = iEnvLogPrs;
    }

    public float getEnvLogTar() {
        return dEnvLogTar;
    }

    public void setEnvLogTar(float dEnvLogTar) {
        this.dEnvLogTar = dEnvLogTar;
    }

    public String getEnvLogTaV() {
        return cEnvLogTaV;
    }

    public void setEnvLogTaV(String cEnvLogTaV) {
        this.cEnvLogTaV = cEnvLogTaV;
    }

    public float getEnvLogCan() {
        return dEnvLogCan;
    }

    public void setEnvLogCan(float dEnvLogCan) {
        this.dEnvLogCan = dEnvLogCan;
    }

    public String getEnvComCod() {
        return cEnvComCod;
    }

    public void setEnvComCod(String cEnvComCod) {
        this.cEnvComCod = cEnvComCod;
    }

    public int getEnvComPrs() {
        return iEnvComPrs;
    }

    public void setEnvComPrs(int iEnvComPrs) {
        this.iEnvComPrs = iEnvComPrs;
    }

    public float getEnvComTar() {
        return dEnvComTar;
    }

    public void setEnvComTar(float dEnvComTar) {
        this.dEnvComTar = dEnvComTar;
    }

    public String getEnvComTaV() {
        return cEnvComTaV;
    }

    public void setEnvComTaV(String cEnvComTaV) {
        this.cEnvComTaV = cEnvComTaV;
    }

    public float getEnvComCan() {
        return dEnvComCan;
    }

    public void setEnvComCan(float dEnvComCan) {
        this.dEnvComCan = dEnvComCan;
    }

    public String getEnvCsmCod() {
        return cEnvCsmCod;
    }

    public void setEnvCsmCod(String cEnvCsmCod) {
        this.cEnvCsmCod = cEnvCsmCod;
    }

    public int getEnvCsmPrs() {
        return iEnvCsmPrs;
    }

    public void setEnvCsmPrs(int iEnvCsmPrs) {
        this.iEnvCsmPrs = iEnvCsmPrs;
    }

    public float getEnvCsmTar() {
        return dEnvCsmTar;
    }

    public void setEnvCsmTar(float dEnvCsmTar) {
        this.dEnvCsmTar = dEnvCsmTar;
    }

    public String getEnvCsmTaV() {
        return cEnvCsmTaV;
    }

    public void setEnvCsmTaV(String cEnvCsmTaV) {
        this.cEnvCsmTaV = cEnvCsmTaV;
    }

    public float getEnvCsmCan() {
        return dEnvCsmCan;
    }

    public void setEnvCsmCan(float dEnvCsmCan) {
        this.dEnvCsmCan = dEnvCsmCan;
    }

    public String getEnvPesCod() {
        return cEnvPesCod;
    }

    public void setEnvPesCod(String cEnvPesCod) {
        this.cEnvPesCod = cEnvPesCod;
    }

    public int getEnvPesPrs() {
        return iEnvPesPrs;
    }

    public void setEnvPesPrs(int iEnvPesPrs) {
        this.iEnvPesPrs = iEnvPesPrs;
    }

    public float getEnvPesTar() {
        return dEnvPesTar;
    }

    public void setEnvPesTar(float dEnvPesTar) {
        this.dEnvPesTar = dEnvPesTar;
    }

    public String getEnvPesTaV() {
        return cEnvPesTaV;
    }

    public void setEnvPesTaV(String cEnvPesTaV) {
        this.cEnvPesTaV = cEnvPesTaV;
    }

    public float getEnvPesCan() {
        return dEnvPesCan;
    }

    public void setEnvPesCan(float dEnvPesCan) {
        this.dEnvPesCan = dEnvPesCan;
    }

    public float getTara() {
        return dTara;
    }

    public void setTara(float dTara) {
        this.dTara = dTara;
    }

    /**
     * Returns 0 on client document lines, because that constructor takes no price.
     */
    public float getPrecio() {
        return dPrecio;
    }

    public void setPrecio(float dPrecio) {
        this.dPrecio = dPrecio;
    }

    public String getTDto() {
        return cTDto;
    }

    public void setTDto(String cTDto) {
        this.cTDto = cTDto;
    }

    public float getDto() {
        return dDto;
    }

    public void setDto(float dDto) {
        this.dDto = dDto;
    }

    public String getDtoPP() {
        return cDtoPP;
    }

    public void setDtoPP(String cDtoPP) {
        this.cDtoPP = cDtoPP;
    }

    public float getIPV() {
        return dIPV;
    }

    public void setIPV(float dIPV) {
        this.dIPV = dIPV;
    }

    public int getGTR() {
        return iGTR;
    }

    public void setGTR(int iGTR) {
        this.iGTR = iGTR;
    }

    public String getEsEnv() {
        return cEsEnv;
    }

    public void setEsEnv(String cEsEnv) {
        this.cEsEnv = cEsEnv;
    }

    public String getDep() {
        return cDep;
    }

    public void setDep(String cDep) {
        this.cDep = cDep;
    }

    /**
     * Returns the string cFia. The float amount is read through getFianza, not through a float
     * getFia.
     */
    public String getFia() {
        return cFia;
    }

    public void setFia(String cFia) {
        this.cFia = cFia;
    }

    /**
     * Returns dFia. Together with setFia(float), this pairs the float amount with a getter name
     * that differs from its setter's name.
     */
    public float getFianza() {
        return dFia;
    }

    public float getPesAlm() {
        return dPesAlm;
    }

    public void setPesAlm(float dPesAlm) {
        this.dPesAlm = dPesAlm;
    }

    public float getPesLog() {
        return dPesLog;
    }

    public void setPesLog(float dPesLog) {
        this.dPesLog = dPesLog;
    }

    public float getPesCom() {
        return dPesCom;
    }

    public void setPesCom(float dPesCom) {
        this.dPesCom = dPesCom;
    }

    public float getPesCsm() {
        return dPesCsm;
    }

    public void setPesCsm(float dPesCsm) {
        this.dPesCsm = dPesCsm;
    }

    public float getVolAlm() {
        return dVolAlm;
    }

    public void setVolAlm(float dVolAlm) {
        this.dVolAlm = dVolAlm;
    }

    public float getVolLog() {
        return dVolLog;
    }

    public void setVolLog(float dVolLog) {
        this.dVolLog = dVolLog;
    }

    public float getVolCom() {
        return dVolCom;
    }

    public void setVolCom(float dVolCom) {
        this.dVolCom = dVolCom;
    }

    public float getVolCsm() {
        return dVolCsm;
    }

    public void setVolCsm(float dVolCsm) {
        this.dVolCsm = dVolCsm;
    }

    /**
     * Set by every populated constructor, like the three promotion type getters below.
     */
    public int getProm() {
        return iProm;
    }

    public void setProm(int iProm) {
        this.iProm = iProm;
    }

    public String getRet() {
        return cRet;
    }

    public void setRet(String cRet) {
        this.cRet = cRet;
    }

    public String getCoE() {
        return cCoE;
    }

    public void setCoE(String cCoE) {
        this.cCoE = cCoE;
    }

    public String getCoECla() {
        return cCoECla;
    }

    public void setCoECla(String cCoECla) {
        this.cCoECla = cCoECla;
    }

    public int getCoETip() {
        return iCoETip;
    }

    public void setCoETip(int iCoETip) {
        this.iCoETip = iCoETip;
    }

    public float getCoEVal() {
        return dCoEVal;
    }

    public void setCoEVal(float dCoEVal) {
        this.dCoEVal = dCoEVal;
    }

    public int getCoEApli() {
        return iCoEApli;
    }

    public void setCoEApli(int iCoEApli) {
        this.iCoEApli = iCoEApli;
    }

    public float getCoEPreRES() {
        return dCoEPreRES;
    }

    public void setCoEPreRES(float dCoEPreRES) {
        this.dCoEPreRES = dCoEPreRES;
    }

    public String getCoETipRES() {
        return cCoETipRES;
    }

    public void setCoETipRES(String cCoETipRES) {
        this.cCoETipRES = cCoETipRES;
    }

    public float getCoEDtoRES() {
        return dCoEDtoRES;
    }

    public void setCoEDtoRES(float dCoEDtoRES) {
        this.dCoEDtoRES = dCoEDtoRES;
    }

    public float getCoEPreAJU() {
        return dCoEPreAJU;
    }

    public void setCoEPreAJU(float dCoEPreAJU) {
        this.dCoEPreAJU = dCoEPreAJU;
    }

    public String getCoELab() {
        return cCoELab;
    }

    public void setCoELab(String cCoELab) {
        this.cCoELab = cCoELab;
    }

    public String getOfe() {
        return cOfe;
    }

    public void setOfe(String cOfe) {
        this.cOfe = cOfe;
    }

    public String getOfeCla() {
        return cOfeCla;
    }

    public void setOfeCla(String cOfeCla) {
        this.cOfeCla = cOfeCla;
    }

    public int getOfeTip() {
        return iOfeTip;
    }

    public void setOfeTip(int iOfeTip) {
        this.iOfeTip = iOfeTip;
    }

    public float getOfeValor() {
        return dOfeValor;
    }

    public void setOfeValor(float dOfeValor) {
        this.dOfeValor = dOfeValor;
    }

    public float getOfeAdi() {
        return dOfeAdi;
    }

    public void setOfeAdi(float dOfeAdi) {
        this.dOfeAdi = dOfeAdi;
    }

    public int getOfeApli() {
        return iOfeApli;
    }

    public void setOfeApli(int iOfeApli) {
        this.iOfeApli = iOfeApli;
    }

    public float getOfePreRES() {
        return dOfePreRES;
    }

    public void setOfePreRES(float dOfePreRES) {
        this.dOfePreRES = dOfePreRES;
    }

    public String getOfeTipRES() {
        return cOfeTipRES;
    }

    public void setOfeTipRES(String cOfeTipRES) {
        this.cOfeTipRES = cOfeTipRES;
    }

    public float getOfeDtoRES() {
        return dOfeDtoRES;
    }

    public void setOfeDtoRES(float dOfeDtoRES) {
        this.dOfeDtoRES = dOfeDtoRES;
    }

    public String getOfeLabel() {
        return cOfeLabel;
    }

    public void setOfeLabel(String cOfeLabel) {
        this.cOfeLabel = cOfeLabel;
    }

    public String getPrE() {
        return cPrE;
    }

    public void setPrE(String cPrE) {
        this.cPrE = cPrE;
    }

    public String getPrECla() {
        return cPrECla;
    }

    public void setPrECla(String cPrECla) {
        this.cPrECla = cPrECla;
    }

    public int getPrETipo() {
        return iPrETipo;
    }

    public void setPrETipo(int iPrETipo) {
        this.iPrETipo = iPrETipo;
    }

    /**
     * Returns 0 on margin lines, whose constructor does not take this value.
     */
    public float getPrEVal() {
        return dPrEVal;
    }

    public void setPrEVal(float dPrEVal) {
        this.dPrEVal = dPrEVal;
    }

    public float getPrEAdi() {
        return dPrEAdi;
    }

    public void setPrEAdi(float dPrEAdi) {
        this.dPrEAdi = dPrEAdi;
    }

    public String getTrz() {
        return cTrz;
    }

    public void setTrz(String cTrz) {
        this.cTrz = cTrz;
    }

    public String getRecu() {
        return cRecu;
    }

    public void setRecu(String cRecu) {
        this.cRecu = cRecu;
    }

    public String getForNum() {
        return cForNum;
    }

    public void setForNum(String cForNum) {
        this.cForNum = cForNum;
    }

    public float getPrTarifa() {
        return dPrTarifa;
    }

    public void setPrTarifa(float dPrTarifa) {
        this.dPrTarifa = dPrTarifa;
    }

    public String getInci() {
        return cInci;
    }

    public void setInci(String cInci) {
        this.cInci = cInci;
    }

    public String getUltVta() {
        return cUltVta;
    }

    public void setUltVta(String cUltVta) {
        this.cUltVta = cUltVta;
    }

    public float getUndCan() {
        return dUndCan;
    }

    public void setUndCan(float dUndCan) {
        this.dUndCan = dUndCan;
    }

    public float getUndTol() {
        return dUndTol;
    }

    public void setUndTol(float dUndTol) {
        this.dUndTol = dUndTol;
    }

    public float getTamU() {
        return dTamU;
    }

    public void setTamU(float dTamU) {
        this.dTamU = dTamU;
    }

    public float getTamC() {
        return dTamC;
    }

    public void setTamC(float dTamC) {
        this.dTamC = dTamC;
    }

    public float getPrAju() {
        return dPrAju;
    }

    public void setPrAju(float dPrAju) {
        this.dPrAju = dPrAju;
    }

    public String getTeleventa() {
        return cTeleventa;
    }

    public void setTeleventa(String cTeleventa) {
        this.cTeleventa = cTeleventa;
    }

    public String getClaveLP() {
        return cClaveLP;
    }

    public void setClaveLP(String cClaveLP) {
        this.cClaveLP = cClaveLP;
    }

    public void setQuinL(String cQuinL) {
        this.cQuinL = cQuinL;
    }

    public void setHRL(String cHRL) {
        this.cHRL = cHRL;
    }

    public String getDesc1() {
        return cDesc1;
    }

    public void setDesc1(String cDesc1) {
        this.cDesc1 = cDesc1;
    }

    /**
     * These accessors from here to the end of the stored fields use names that differ from the
     * field names, such as the c, d, i or Fc prefixes. Callers must use the names exactly as
     * declared.
     */
    public String getcPrEApliFra() {
        return cPrEApliFra;
    }

    public void setcPrEApliFra(String cPrEApliFra) {
        this.cPrEApliFra = cPrEApliFra;
    }

    /**
     * Returns cPelTipoIva, which only the full-row constructor sets. There is no setter.
     */
    public String getcTipoIVa() {
        return cPelTipoIva;
    }

    /**
     * Returns cClasesART. With no setter, it stays null on margin lines and on default-built
     * instances.
     */
    public String getFcClasesART() {
        return cClasesART;
    }

    /**
     * Reads cClaveAP. setFcClaveAP below writes the same field.
     */
    public String getFcClaveAP() {
        return cClaveAP;
    }

    public void setFcClaveAP(String cClaveAP) {
        this.cClaveAP = cClaveAP;
    }

    public float getdPrEExterna() {
        return dPrEExterna;
    }

    public void setdPrEExterna(float dPrEExterna) {
        this.dPrEExterna = dPrEExterna;
    }

    public String getcPrERefeEsta() {
        return cPrERefeEsta;
    }

    public void setcPrERefeEsta(String cPrERefeEsta) {
        this.cPrERefeEsta = cPrERefeEsta;
    }

    /**
     * Returns 0 on margin lines, whose constructor does not receive a reservation value.
     */
    public int getiReserva() {
        return iReserva;
    }

    public void setiReserva(int iReserva) {
        this.iReserva = iReserva;
    }

    public String getcProvision() {
        return cProvision;
    }

    public void setcProvision(String cProvision) {
        this.cProvision = cProvision;
    }

    /**
     * This getter and setter pair reads and writes cDepoExc under the Exclusivo name. The field is
     * set at construction only by the full-row and list constructors.
     */
    public String getcExclusivo() {
        return cDepoExc;
    }

    public void setcExclusivo(String cDepoExc) {
        this.cDepoExc = cDepoExc;
    }

    /** The deposit amount (fdFia); setFia(String) sets the deposit flag fcFia. */
    public void setFia(float dFia) {
        // An int argument such as setFia(5) widens to float and reaches this overload, so it sets
        // the amount to 5.0. A String argument reaches the flag setter.
        this.dFia = dFia;
    }

    /**
     * Null unless the list or margin constructor set it. No setter exists.
     */
    public String getDesInc() {
        return cDesInc;
    }

    /**
     * Returns null for full rows and client document lines.
     */
    public String getImagen() {
        return cImagen;
    }

    /**
     * These decimal-count getters return 0 on instances not built by the list or margin
     * constructors, so a formatter using them would show no decimals there.
     */
    public int getDeciCan() {
        return iDeciCan;
    }

    public int getDeciPre() {
        return iDeciPre;
    }

    public int getDeciDto() {
        return iDeciDto;
    }

    /**
     * False for any instance not built by the list or margin constructors.
     */
    public boolean isRojo() {
        return lRojo;
    }

    /**
     * Non-zero only on margin lines, where the constructor's fourteenth argument went.
     */
    public float getPorRen() {
        return dPorRen;
    }

    /**
     * Filled only by the margin constructor's last argument. Otherwise it is 0.
     */
    public float getPreCos() {
        return dPreCos;
    }

    /**
     * The client getters from here to the end return null or 0 unless the instance came from the
     * client document constructor.
     */
    public String getCliente() {
        return cCliente;
    }

    /**
     * Returns 0 when no client document constructor set it.
     */
    public int getCliDE() {
        return iCliDE;
    }

    public String getCliNomFis() {
        return cCliNomFis;
    }

    public String getCliNomCom() {
        return cCliNomCom;
    }

    /**
     * Holds the delivery address exactly as the constructor received it. The class does no
     * formatting or joining.
     */
    public String getCliDir() {
        return cCliDir;
    }
}
