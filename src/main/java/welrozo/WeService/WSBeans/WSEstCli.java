/*
 * Holds one record of nineteen String values and one boolean, exposed only through getter/setter
 * pairs. There is no logic, validation or explicit constructor, so every String starts as null and
 * lCadu as false until its setter runs.
 */
package welrozo.WeService.WSBeans;

public class WSEstCli {
    private String cFeCad;
    private String cFeFab;
    private String cNextV;
    private String cGenAv;
    private String cGruAv;
    /**
     * The only non-String field; its getter is islCadu, using the is prefix usual for boolean
     * properties.
     */
    private boolean lCadu;
    private String cVida;
    private String cArt;
    private String cPrs;
    private String cNom;
    private String cNom1;
    private String cNom2;
    private String cUnd;
    /**
     * Stored as text like every other value here. Any numeric use needs parsing by the caller, and
     * no format is enforced when it is set.
     */
    private String cCanti;
    private String cImpor;

    /**
     * Declared apart from the group above but handled the same way: plain text with no default
     * value.
     */
    private String cLot;
    private String cCon;
    private String cCom;
    private String cLog;
    private String cAlm;


    /**
     * Accessors pass references through unchanged; null is accepted by each setter and returned as
     * is by each getter.
     */
    public String getcArt() {
        return cArt;
    }

    public void setcArt(String cArt) {
        this.cArt = cArt;
    }

    public String getcPrs() {
        return cPrs;
    }

    public void setcPrs(String cPrs) {
        this.cPrs = cPrs;
    }

    public String getcNom() {
        return cNom;
    }

    public void setcNom(String cNom) {
        this.cNom = cNom;
    }

    public String getcNom1() {
        return cNom1;
    }

    public void setcNom1(String cNom1) {
        this.cNom1 = cNom1;
    }

    public String getcNom2() {
        return cNom2;
    }

    public void setcNom2(String cNom2) {
        this.cNom2 = cNom2;
    }

    public String getcUnd() {
        return cUnd;
    }

    public void setcUnd(String cUnd) {
        this.cUnd = cUnd;
    }

    public String getcCanti() {
        return cCanti;
    }

    public void setcCanti(String cCanti) {
        this.cCanti = cCanti;
    }

    public String getcImpor() {
        return cImpor;
    }

    public void setcImpor(String cImpor) {
        this.cImpor = cImpor;
    }

    public String getcLot() {
        return cLot;
    }

    public void setcLot(String cLot) {
        this.cLot = cLot;
    }

    public String getcCon() {
        return cCon;
    }

    public void setcCon(String cCon) {
        this.cCon = cCon;
    }

    public String getcCom() {
        return cCom;
    }

    public void setcCom(String cCom) {
        this.cCom = cCom;
    }

    public String getcLog() {
        return cLog;
    }

    public void setcLog(String cLog) {
        this.cLog = cLog;
    }

    public String getcAlm() {
        return cAlm;
    }

    public void setcAlm(String cAlm) {
        this.cAlm = cAlm;
    }

    public String getcFeCad() {
        return cFeCad;
    }

    public void setcFeCad(String cFeCad) {
        this.cFeCad = cFeCad;
    }

    public String getcFeFab() {
        return cFeFab;
    }

    public void setcFeFab(String cFeFab) {
        this.cFeFab = cFeFab;
    }

    public String getcNextV() {
        return cNextV;
    }

    public void setcNextV(String cNextV) {
        this.cNextV = cNextV;
    }

    public String getcGenAv() {
        return cGenAv;
    }

    public void setcGenAv(String cGenAv) {
        this.cGenAv = cGenAv;
    }

    public String getcGruAv() {
        return cGruAv;
    }

    public void setcGruAv(String cGruAv) {
        this.cGruAv = cGruAv;
    }

    public String getcVida() {
        return cVida;
    }

    public void setcVida(String cVida) {
        this.cVida = cVida;
    }

    /**
     * Returns false until setlCadu(true) has been called.
     */
    public boolean islCadu() {
        return lCadu;
    }

    public void setlCadu(boolean lCadu) {
        this.lCadu = lCadu;
    }
}
