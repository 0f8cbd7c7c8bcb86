/*
 * Carries one staged collection row. The constructor takes every column except the selection flag.
 * Afterwards, only the pending amount, the collected amount, the check mark and the selection can
 * change. The remaining fields are fixed once the row is built, so altering a document key, due
 * data or the payment breakdown means building a new instance. Getters return the stored values
 * unchanged and do no null handling for the string fields.
 */
package welrozo.beans;

/**
 * One pending item staged for collection (a TMPCOB row, fields in column order): document key,
 * due number, pending, collected and cash, dates, the check mark fcM, pagaré data, the payment
 * breakdown, the pagaré entry (apunte) and the split-payment group.
 */
public class TmpCob {
    private int iInd;
    private String cDoc;
    private int iEje;
    private String cSer;
    private int iCen;
    private int iTer;
    private float dNum;
    private int iVto;
    /**
     * dPen and dCob are the only amounts with setters, so the pending and collected figures can be
     * rewritten in place while the other amounts stay as loaded.
     */
    private float dPen;
    private float dCob;
    private float dEfe;
    private String cDos;
    private String cFec;
    private String cFeV;
    private String cFcM;
    private float dTotDoc;
    private String cPagare;
    private String cPagVto;
    private float dPag;
    private String cTip;
    private int iDevo;
    private int iApunte;
    /**
     * These are seven breakdown amounts; the class does not check their sum against dCob or any
     * other field.
     */
    private float dAppsMovil;
    private float dTarjeta;
    private float dTalon;
    private float dPagare;
    private float dTransferencia;
    private float dPicos;
    private float dOtros;
    private String cPagareNum;
    private String cPagareVto;
    private int iMultiple;
    private int iModif;
    /**
     * This field is not among the constructor's columns, so each new row starts with it false
     * until setSelected is called.
     */
    private boolean lSelected;

    /**
     * Takes the 33 columns by position. Many neighbouring parameters share a type, such as dPen,
     * dCob and dEfe, or cFec, cFeV and cFcM, so a swapped argument still compiles and silently
     * lands in the wrong field.
     */
    public TmpCob(int iInd, String cDoc, int iEje, String cSer, int iCen, int iTer, float dNum, int iVto, float dPen,
            float dCob, float dEfe, String cDos, String cFec, String cFeV, String cFcM, float dTotDoc,
            String cPagare, String cPagVto, float dPag, String cTip, int iDevo, int iApunte, float dAppsMovil,
            float dTarjeta, float dTalon, float dPagare, float dTransferencia, float dPicos, float dOtros,
            String cPagareNum, String cPagareVto, int iMultiple, int iModif) {
        this.iInd = iInd;
        this.cDoc = cDoc;
        this.iEje = iEje;
        this.cSer = cSer;
        this.iCen = iCen;
        this.iTer = iTer;
        this.dNum = dNum;
        this.iVto = iVto;
        this.dPen = dPen;
        this.dCob = dCob;
        this.dEfe = dEfe;
        this.cDos = cDos;
        this.cFec = cFec;
        this.cFeV = cFeV;
        this.cFcM = cFcM;
        this.dTotDoc = dTotDoc;
        this.cPagare = cPagare;
        this.cPagVto = cPagVto;
        this.dPag = dPag;
        this.cTip = cTip;
        this.iDevo = iDevo;
        this.iApunte = iApunte;
        this.dAppsMovil = dAppsMovil;
        this.dTarjeta = dTarjeta;
        this.dTalon = dTalon;
        this.dPagare = dPagare;
        this.dTransferencia = dTransferencia;
        this.dPicos = dPicos;
        this.dOtros = dOtros;
        this.cPagareNum = cPagareNum;
        this.cPagareVto = cPagareVto;
        this.iMultiple = iMultiple;
        this.iModif = iModif;
    }

    public int getInd() {
        return iInd;
    }

    public String getDoc() {
        return cDoc;
    }

    public int getEje() {
        return iEje;
    }

    public String getSer() {
        return cSer;
    }

    public int getCen() {
        return iCen;
    }

    public int getTer() {
        return iTer;
    }

    public float getNum() {
        return dNum;
    }

    public int getVto() {
        return iVto;
    }

    public float getPen() {
        return dPen;
    }

    /**
     * Replaces the pending amount without checking it against dCob or dTotDoc; a negative value,
     * or one larger than the total, is kept as given.
     */
    public void setPen(float dPen) {
        this.dPen = dPen;
    }

    public float getCob() {
        return dCob;
    }

    public void setCob(float dCob) {
        this.dCob = dCob;
    }

    public float getEfe() {
        return dEfe;
    }

    public String getDos() {
        return cDos;
    }

    public String getFec() {
        return cFec;
    }

    public String getFeV() {
        return cFeV;
    }

    public String getFcM() {
        return cFcM;
    }

    /**
     * cFcM is the row's only editable text field; the value is stored as given, null included.
     */
    public void setFcM(String cFcM) {
        this.cFcM = cFcM;
    }

    public float getTotDoc() {
        return dTotDoc;
    }

    public String getPagare() {
        return cPagare;
    }

    public String getPagVto() {
        return cPagVto;
    }

    public float getPag() {
        return dPag;
    }

    public String getTip() {
        return cTip;
    }

    public int getiDevo() {
        return iDevo;
    }

    public int getiApunte() {
        return iApunte;
    }

    public float getdAppsMovil() {
        return dAppsMovil;
    }

    public float getdTarjeta() {
        return dTarjeta;
    }

    public float getdTalon() {
        return dTalon;
    }

    public float getdPagare() {
        return dPagare;
    }

    public float getdTransferencia() {
        return dTransferencia;
    }

    public float getdPicos() {
        return dPicos;
    }

    public float getdOtros() {
        return dOtros;
    }

    public String getcPagareNum() {
        return cPagareNum;
    }

    public String getcPagareVto() {
        return cPagareVto;
    }

    public void setSelected(boolean lSelected) {
        this.lSelected = lSelected;
    }
}
