/*
 * Holds one line of a van load in one of two shapes. The stored-line constructor fills the TRASLIN
 * columns: multipliers, units and quantities per grouping, and for six packaging groupings a code,
 * presentation, Tar and Tav value and quantity. The two list constructors fill only the key,
 * article, a few quantities and multipliers, and the text the list shows; each shape leaves the
 * other's fields at 0 or null. After construction only the Tar and Tav values can change, and four
 * text getters turn null into an empty string.
 */
package welrozo.beans;

/**
 * Line of a load into the van (TRASLIN): recarga number and line, article, units and quantity
 * per grouping, packaging of each grouping and the prepared flag.
 */
public class TrasLin {

    /**
     * iNum and iLin together name the line, as the load number and the line within it; every
     * constructor sets both.
     */
    private int iNum;
    private int iLin;
    /**
     * cArti with iPress identify the article and its presentation, and all three constructors set
     * them.
     */
    private String cArti;
    private int iPress;
    /**
     * cSiUnid through dTamC are filled only by the stored-line constructor; on a list line they
     * read null or 0.
     */
    private String cSiUnid;
    private float dUndCan;
    private float dUndTol;
    private int iMedida;
    private float dTamU;
    private float dTamC;
    /**
     * dMulti and the multipliers dUCom, dULog and dUAlm come from both shapes, while dULoB and
     * dCalB come only from stored lines.
     */
    private float dMulti;
    private float dUCom;
    private float dULog;
    private float dULoB;
    private float dCalB;
    private float dUAlm;
    /**
     * dUnidades and dCantidad are set in every shape. The CAN quantities per grouping are set only
     * on stored lines, except dCANLog, which the list constructors also take.
     */
    private float dUnidades;
    private float dCANAlm;
    private float dCANBas;
    private float dCANLog;
    private float dCANCom;
    private float dCANCsm;
    private float dCantidad;
    /**
     * dTara and cSiEnv, like all the Env fields below, are set only on stored lines.
     */
    private float dTara;
    private String cSiEnv;
    /**
     * Each packaging grouping (Alm, Bas, Log, Com, Csm, Pes) repeats the same five columns in the
     * same order, Cod, Prs, Tar, Tav, Can, matching the constructor's argument order.
     */
    private String cEnvAlmCod;
    private int iEnvAlmPrs;
    private float dEnvAlmTar;
    private String cEnvAlmTav;
    private float dEnvAlmCan;
    private String cEnvBasCod;
    private int iEnvBasPrs;
    private float dEnvBasTar;
    private String cEnvBasTav;
    private float dEnvBasCan;
    private String cEnvLogCod;
    private int iEnvLogPrs;
    private float dEnvLogTar;
    private String cEnvLogTav;
    private float dEnvLogCan;
    private String cEnvComCod;
    private int iEnvComPrs;
    private float dEnvComTar;
    private String cEnvComTav;
    private float dEnvComCan;
    private String cEnvCsmCod;
    private int iEnvCsmPrs;
    private float dEnvCsmTar;
    private String cEnvCsmTav;
    private float dEnvCsmCan;
    /**
     * The Pes grouping has packaging columns but, unlike the other five, no CAN quantity field.
     */
    private String cEnvPesCod;
    private int iEnvPesPrs;
    private float dEnvPesTar;
    private String cEnvPesTav;
    private float dEnvPesCan;
    /**
     * cTipoArt is the one article attribute both shapes carry. cPreparada is set by the
     * stored-line constructor and the 24-argument list constructor, and stays null in the
     * 23-argument one.
     */
    private String cTipoArt;
    private String cPreparada;
    /**
     * cDes through iDeciCan are display data set only by the list constructors, so a stored line
     * has them null or 0.
     */
    private String cDes;
    private String cRes;
    private String cImagen;
    private String cTrz;
    private float dUCsm;
    private String cNomAlm;
    private String cNomBas;
    private String cNomLog;
    private String cNomCom;
    private String cNomCsm;
    private int iDeciCan;

    /**
     * A stored line: the TRASLIN columns after fiTral_Ind, in table order.
     */
    public TrasLin(int iNum, int iLin, String cArti, int iPress, String cSiUnid, float dUndCan,
            float dUndTol, int iMedida, float dTamU, float dTamC, float dMulti, float dUCom,
            float dULog, float dULoB, float dCalB, float dUAlm, float dUnidades, float dCANAlm,
            float dCANBas, float dCANLog, float dCANCom, float dCANCsm, float dCantidad,
            float dTara, String cSiEnv, String cEnvAlmCod, int iEnvAlmPrs, float dEnvAlmTar,
            String cEnvAlmTav, float dEnvAlmCan, String cEnvBasCod, int iEnvBasPrs,
            float dEnvBasTar, String cEnvBasTav, float dEnvBasCan, String cEnvLogCod,
            int iEnvLogPrs, float dEnvLogTar, String cEnvLogTav, float dEnvLogCan,
            String cEnvComCod, int iEnvComPrs, float dEnvComTar, String cEnvComTav,
            float dEnvComCan, String cEnvCsmCod, int iEnvCsmPrs, float dEnvCsmTar,
            String cEnvCsmTav, float dEnvCsmCan, String cEnvPesCod, int iEnvPesPrs,
            float dEnvPesTar, String cEnvPesTav, float dEnvPesCan, String cTipoArt,
            String cPreparada) {
        // Arguments are copied straight into fields with no checks, so the caller must pass them
        // in exact TRASLIN column order; a shifted argument of the same type compiles and lands in
        // the wrong field.
        this.iNum = iNum;
        this.iLin = iLin;
        this.cArti = cArti;
        this.iPress = iPress;
        this.cSiUnid = cSiUnid;
        this.dUndCan = dUndCan;
        this.dUndTol = dUndTol;
        this.iMedida = iMedida;
        this.dTamU = dTamU;
        this.dTamC = dTamC;
        this.dMulti = dMulti;
        this.dUCom = dUCom;
        this.dULog = dULog;
        this.dULoB = dULoB;
        this.dCalB = dCalB;
        this.dUAlm = dUAlm;
        this.dUnidades = dUnidades;
        this.dCANAlm = dCANAlm;
        this.dCANBas = dCANBas;
        this.dCANLog = dCANLog;
        this.dCANCom = dCANCom;
        this.dCANCsm = dCANCsm;
        this.dCantidad = dCantidad;
        this.dTara = dTara;
        this.cSiEnv = cSiEnv;
        this.cEnvAlmCod = cEnvAlmCod;
        this.iEnvAlmPrs = iEnvAlmPrs;
        this.dEnvAlmTar = dEnvAlmTar;
        this.cEnvAlmTav = cEnvAlmTav;
        this.dEnvAlmCan = dEnvAlmCan;
        this.cEnvBasCod = cEnvBasCod;
        this.iEnvBasPrs = iEnvBasPrs;
        this.dEnvBasTar = dEnvBasTar;
        this.cEnvBasTav = cEnvBasTav;
        this.dEnvBasCan = dEnvBasCan;
        this.cEnvLogCod = cEnvLogCod;
        this.iEnvLogPrs = iEnvLogPrs;
        this.dEnvLogTar = dEnvLogTar;
        this.cEnvLogTav = cEnvLogTav;
        this.dEnvLogCan = dEnvLogCan;
        this.cEnvComCod = cEnvComCod;
        this.iEnvComPrs = iEnvComPrs;
        this.dEnvComTar = dEnvComTar;
        this.cEnvComTav = cEnvComTav;
        this.dEnvComCan = dEnvComCan;
        this.cEnvCsmCod = cEnvCsmCod;
        this.iEnvCsmPrs = iEnvCsmPrs;
        this.dEnvCsmTar = dEnvCsmTar;
        this.cEnvCsmTav = cEnvCsmTav;
        this.dEnvCsmCan = dEnvCsmCan;
        this.cEnvPesCod = cEnvPesCod;
        this.iEnvPesPrs = iEnvPesPrs;
        this.dEnvPesTar = dEnvPesTar;
        this.cEnvPesTav = cEnvPesTav;
        this.dEnvPesCan = dEnvPesCan;
        // The display fields are not touched here, so getcDes and the other null-mapping getters
        // give empty strings for this shape.
        this.cTipoArt = cTipoArt;
        this.cPreparada = cPreparada;
    }

    /**
     * A line of the load list, with the article data the list shows.
     */
    public TrasLin(int iNum, int iLin, String cArti, int iPress, String cDes, String cRes,
            String cTipoArt, float dCANLog, float dCantidad, float dUnidades, int iDeciCan,
            String cImagen, String cTrz, float dMulti, float dUCsm, float dUCom, float dULog,
            float dUAlm, String cNomAlm, String cNomBas, String cNomLog, String cNomCom,
            String cNomCsm, String cPreparada) {
        // This list shape takes dCANLog, dCantidad and dUnidades in that order, unlike the
        // stored-line constructor, where dUnidades comes before the CAN quantities and dCantidad
        // after them.
        this.iNum = iNum;
        this.iLin = iLin;
        this.cArti = cArti;
        this.iPress = iPress;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cTipoArt = cTipoArt;
        this.dCANLog = dCANLog;
        this.dCantidad = dCantidad;
        this.dUnidades = dUnidades;
        this.iDeciCan = iDeciCan;
        this.cImagen = cImagen;
        this.cTrz = cTrz;
        this.dMulti = dMulti;
        this.dUCsm = dUCsm;
        this.dUCom = dUCom;
        this.dULog = dULog;
        this.dUAlm = dUAlm;
        this.cNomAlm = cNomAlm;
        this.cNomBas = cNomBas;
        this.cNomLog = cNomLog;
        this.cNomCom = cNomCom;
        this.cNomCsm = cNomCsm;
        // Recording the prepared flag is the only difference from the constructor below.
        this.cPreparada = cPreparada;
    }

    /**
     * A line of the load list, before its prepared flag is known.
     */
    public TrasLin(int iNum, int iLin, String cArti, int iPress, String cDes, String cRes,
            String cTipoArt, float dCANLog, float dCantidad, float dUnidades, int iDeciCan,
            String cImagen, String cTrz, float dMulti, float dUCsm, float dUCom, float dULog,
            float dUAlm, String cNomAlm, String cNomBas, String cNomLog, String cNomCom,
            String cNomCsm) {
        // Assigns the same fields as the 24-argument list constructor, independently rather than
        // by chaining, so a field added to the list shape must be assigned in both.
        this.iNum = iNum;
        this.iLin = iLin;
        this.cArti = cArti;
        this.iPress = iPress;
        this.cDes = cDes;
        this.cRes = cRes;
        this.cTipoArt = cTipoArt;
        this.dCANLog = dCANLog;
        this.dCantidad = dCantidad;
        this.dUnidades = dUnidades;
        this.iDeciCan = iDeciCan;
        this.cImagen = cImagen;
        this.cTrz = cTrz;
        this.dMulti = dMulti;
        this.dUCsm = dUCsm;
        this.dUCom = dUCom;
        this.dULog = dULog;
        this.dUAlm = dUAlm;
        this.cNomAlm = cNomAlm;
        this.cNomBas = cNomBas;
        this.cNomLog = cNomLog;
        this.cNomCom = cNomCom;
        this.cNomCsm = cNomCsm;
    }

    /**
     * Getters return fields as stored, so on a line of the other shape they yield 0 or null; for
     * example, getdCANCom on a list line gives 0.0f.
     */
    public int getiNum() {
        return iNum;
    }

    public int getiLin() {
        return iLin;
    }

    public String getcArti() {
        return cArti;
    }

    public int getiPress() {
        return iPress;
    }

    public String getcSiUnid() {
        return cSiUnid;
    }

    public float getdUndCan() {
        return dUndCan;
    }

    public float getdUndTol() {
        return dUndTol;
    }

    public int getiMedida() {
        return iMedida;
    }

    public float getdTamU() {
        return dTamU;
    }

    public float getdTamC() {
        return dTamC;
    }

    public float getdMulti() {
        return dMulti;
    }

    public float getdUCom() {
        return dUCom;
    }

    public float getdULog() {
        return dULog;
    }

    public float getdULoB() {
        return dULoB;
    }

    public float getdCalB() {
        return dCalB;
    }

    public float getdUAlm() {
        return dUAlm;
    }

    public float getdUnidades() {
        return dUnidades;
    }

    public float getdCANAlm() {
        return dCANAlm;
    }

    public float getdCANBas() {
        return dCANBas;
    }

    public float getdCANLog() {
        return dCANLog;
    }

    public float getdCANCom() {
        return dCANCom;
    }

    public float getdCANCsm() {
        return dCANCsm;
    }

    public float getdCantidad() {
        return dCantidad;
    }

    public float getdTara() {
        return dTara;
    }

    /**
     * On a list line, every getter from here down to getdEnvPesCan returns null or 0.
     */
    public String getcSiEnv() {
        return cSiEnv;
    }

    public String getcEnvAlmCod() {
        return cEnvAlmCod;
    }

    public int getiEnvAlmPrs() {
        return iEnvAlmPrs;
    }

    public float getdEnvAlmTar() {
        return dEnvAlmTar;
    }

    public String getcEnvAlmTav() {
        return cEnvAlmTav;
    }

    public float getdEnvAlmCan() {
        return dEnvAlmCan;
    }

    public String getcEnvBasCod() {
        return cEnvBasCod;
    }

    public int getiEnvBasPrs() {
        return iEnvBasPrs;
    }

    public float getdEnvBasTar() {
        return dEnvBasTar;
    }

    public String getcEnvBasTav() {
        return cEnvBasTav;
    }

    public float getdEnvBasCan() {
        return dEnvBasCan;
    }

    public String getcEnvLogCod() {
        return cEnvLogCod;
    }

    public int getiEnvLogPrs() {
        return iEnvLogPrs;
    }

    public float getdEnvLogTar() {
        return dEnvLogTar;
    }

    public String getcEnvLogTav() {
        return cEnvLogTav;
    }

    public float getdEnvLogCan() {
        return dEnvLogCan;
    }

    public String getcEnvComCod() {
        return cEnvComCod;
    }

    public int getiEnvComPrs() {
        return iEnvComPrs;
    }

    public float getdEnvComTar() {
        return dEnvComTar;
    }

    public String getcEnvComTav() {
        return cEnvComTav;
    }

    public float getdEnvComCan() {
        return dEnvComCan;
    }

    public String getcEnvCsmCod() {
        return cEnvCsmCod;
    }

    public int getiEnvCsmPrs() {
        return iEnvCsmPrs;
    }

    public float getdEnvCsmTar() {
        return dEnvCsmTar;
    }

    public String getcEnvCsmTav() {
        return cEnvCsmTav;
    }

    public float getdEnvCsmCan() {
        return dEnvCsmCan;
    }

    public String getcEnvPesCod() {
        return cEnvPesCod;
    }

    public int getiEnvPesPrs() {
        return iEnvPesPrs;
    }

    public float getdEnvPesTar() {
        return dEnvPesTar;
    }

    public String getcEnvPesTav() {
        return cEnvPesTav;
    }

    public float getdEnvPesCan() {
        return dEnvPesCan;
    }

    public String getcTipoArt() {
        return cTipoArt;
    }

    /**
     * These six setters replace one grouping's Tar value after construction; that grouping's code,
     * presentation and quantity stay as built.
     */
    public void setdEnvAlmTar(float dEnvAlmTar) {
        this.dEnvAlmTar = dEnvAlmTar;
    }

    public void setdEnvBasTar(float dEnvBasTar) {
        this.dEnvBasTar = dEnvBasTar;
    }

    public void setdEnvLogTar(float dEnvLogTar) {
        this.dEnvLogTar = dEnvLogTar;
    }

    public void setdEnvComTar(float dEnvComTar) {
        this.dEnvComTar = dEnvComTar;
    }

    public void setdEnvCsmTar(float dEnvCsmTar) {
        this.dEnvCsmTar = dEnvCsmTar;
    }

    public void setdEnvPesTar(float dEnvPesTar) {
        this.dEnvPesTar = dEnvPesTar;
    }

    /**
     * These are the matching Tav setters; Tar and Tav are separate fields, so updating one leaves
     * the other unchanged.
     */
    public void setcEnvAlmTav(String cEnvAlmTav) {
        this.cEnvAlmTav = cEnvAlmTav;
    }

    public void setcEnvBasTav(String cEnvBasTav) {
        this.cEnvBasTav = cEnvBasTav;
    }

    public void setcEnvLogTav(String cEnvLogTav) {
        this.cEnvLogTav = cEnvLogTav;
    }

    public void setcEnvComTav(String cEnvComTav) {
        this.cEnvComTav = cEnvComTav;
    }

    public void setcEnvCsmTav(String cEnvCsmTav) {
        this.cEnvCsmTav = cEnvCsmTav;
    }

    public void setcEnvPesTav(String cEnvPesTav) {
        this.cEnvPesTav = cEnvPesTav;
    }

    /**
     * Maps a missing description to an empty string, so a stored line, which never sets cDes,
     * shows blank text instead of null.
     */
    public String getcDes() {
        return cDes == null ? "" : cDes;
    }

    /**
     * Returns 0 on stored lines, which do not set iDeciCan.
     */
    public int getiDeciCan() {
        return iDeciCan;
    }

    /**
     * Uses the same null-to-empty rule as getcDes, so it returns an empty string on stored lines.
     */
    public String getcNomLog() {
        return cNomLog == null ? "" : cNomLog;
    }

    /**
     * Same rule: a stored line returns an empty string here.
     */
    public String getcTrz() {
        return cTrz == null ? "" : cTrz;
    }

    /**
     * Same rule for the image: callers get an empty string rather than null when no image was
     * given or the line is a stored one.
     */
    public String getcImagen() {
        return cImagen == null ? "" : cImagen;
    }
}
