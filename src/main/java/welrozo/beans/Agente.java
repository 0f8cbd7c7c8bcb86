/*
 * Carries one agent's settings as a value object: the constructor copies each argument into its
 * field and the getters hand them back unchanged, with no setters, so a built Agente never
 * changes. The 27 parameters are positional and many share a type, so swapping two String
 * arguments such as cFAC and cFUN compiles without error and silently moves both values.
 */
package welrozo.beans;

/**
 * One AGENTES row: code, name, key, centre, section, printer and the option strings of each
 * document type. Fields follow the AGENTES column order.
 */
public class Agente {
    private int iCodigo;
    private String cNom;
    private String cCat;
    private String cClave;
    private int iCentro;
    private int iSeccion;
    /**
     * iImpresora and iLinImp are plain ints with no range check, so 0 or a negative value is kept
     * as given.
     */
    private int iImpresora;
    private int iLinImp;
    /**
     * The option strings from cCAM to cVAR follow the alphabetical order of their getters and
     * constructor parameters; each is stored as passed, so a null argument comes back as null from
     * its getter.
     */
    private String cCAM;
    private String cCOB;
    private String cFAC;
    private String cFUN;
    private String cIMP;
    private String cLIN;
    private String cNE;
    private String cPED;
    private String cREC;
    private String cSRCD;
    private String cVAR;
    /**
     * Its getter keeps the lower-case c in its name, getcVarWS, unlike the getters around it.
     */
    private String cVarWS;
    private String cExiControl;
    private String cNomArt;
    private String cNomCli;
    private String cPriDoc;
    /**
     * iAgruDef is the only int among the trailing settings; the compiler catches it out of place
     * only where the neighbouring parameter is a String.
     */
    private int iAgruDef;
    private String cPreMinimo;
    private String cTarifaMin;

    /**
     * Argument order must match the field order exactly, from iCodigo through cTarifaMin; nothing
     * is validated, trimmed or defaulted.
     */
    public Agente(int iCodigo, String cNom, String cCat, String cClave, int iCentro, int iSeccion,
            int iImpresora, int iLinImp, String cCAM, String cCOB, String cFAC, String cFUN,
            String cIMP, String cLIN, String cNE, String cPED, String cREC, String cSRCD, String cVAR,
            String cVarWS, String cExiControl, String cNomArt, String cNomCli, String cPriDoc,
            int iAgruDef, String cPreMinimo, String cTarifaMin) {
        this.iCodigo = iCodigo;
        this.cNom = cNom;
        this.cCat = cCat;
        this.cClave = cClave;
        this.iCentro = iCentro;
        this.iSeccion = iSeccion;
        this.iImpresora = iImpresora;
        this.iLinImp = iLinImp;
        this.cCAM = cCAM;
        this.cCOB = cCOB;
        this.cFAC = cFAC;
        this.cFUN = cFUN;
        this.cIMP = cIMP;
        this.cLIN = cLIN;
        this.cNE = cNE;
        this.cPED = cPED;
        this.cREC = cREC;
        this.cSRCD = cSRCD;
        this.cVAR = cVAR;
        this.cVarWS = cVarWS;
        this.cExiControl = cExiControl;
        this.cNomArt = cNomArt;
        this.cNomCli = cNomCli;
        this.cPriDoc = cPriDoc;
        this.iAgruDef = iAgruDef;
        this.cPreMinimo = cPreMinimo;
        this.cTarifaMin = cTarifaMin;
    }

    public int getCodigo() {
        return iCodigo;
    }

    public String getNom() {
        return cNom;
    }

    public String getClave() {
        return cClave;
    }

    public int getCentro() {
        return iCentro;
    }

    public int getSeccion() {
        return iSeccion;
    }

    public int getImpresora() {
        return iImpresora;
    }

    public int getLinImp() {
        return iLinImp;
    }

    public String getCAM() {
        return cCAM;
    }

    public String getCOB() {
        return cCOB;
    }

    public String getFAC() {
        return cFAC;
    }

    public String getFUN() {
        return cFUN;
    }

    public String getIMP() {
        return cIMP;
    }

    public String getLIN() {
        return cLIN;
    }

    public String getNE() {
        return cNE;
    }

    public String getPED() {
        return cPED;
    }

    public String getREC() {
        return cREC;
    }

    public String getSRCD() {
        return cSRCD;
    }

    public String getVAR() {
        return cVAR;
    }

    public String getcVarWS() {
        return cVarWS;
    }

    public String getExiControl() {
        return cExiControl;
    }

    public String getNomArt() {
        return cNomArt;
    }

    public String getNomCli() {
        return cNomCli;
    }

    public String getPriDoc() {
        return cPriDoc;
    }

    public int getAgruDef() {
        return iAgruDef;
    }

    public String getPreMinimo() {
        return cPreMinimo;
    }

    public String getTarifaMin() {
        return cTarifaMin;
    }
}
