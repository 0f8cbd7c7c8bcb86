/*
 * Holds one line of values as a plain bean: eight ints, fourteen strings, twelve floats and two
 * booleans, each with a getter and a setter. An instance is either created empty and filled
 * through setters, or filled in one step by the all-fields constructor. Nothing is computed,
 * checked or derived here.
 */
package welrozo.WeService.WSBeans;

public class WSLineaVta {

    /**
     * Fields are declared grouped by type, and the full constructor takes its parameters in
     * exactly this order.
     */
    private int piLin;
    private int piSubL;
    private int piPrs;
    private int piUni;
    private int piProm;
    private int piOfeTip;
    private int piPrETip;
    private int piCoeTip;
    private String pcArt;
    private String pcDes;
    private String pcDes1;
    private String pcTip;
    private String pcRecu;
    private String pcTipDto;
    private String pcClaveLP;
    private String pcOfeCla;
    private String pcPrECla;
    private String pcClasesArt;
    private String pcClaveAP;
    private String pcPrERefeEsta;
    private String pcProvision;
    private String pcDepoExc;
    /**
     * Quantities and amounts are float. Between 131072 and 262144 the float spacing is 1/64, so
     * two values one cent apart can be stored as the same float; 16777217 is stored as 16777216.
     */
    private float pdLog;
    private float pdCan;
    private float pdPre;
    private float pdDto;
    private float pdMulT;
    private float pdUCom;
    private float pdULog;
    private float pdULoB;
    private float pdCAlB;
    private float pdUAlm;
    private float pdPrEEXterna;
    private float pdPrEVal;

    /**
     * Both booleans, like every number, default to false or zero when the empty constructor is
     * used.
     */
    private boolean plTrz;
    private boolean plReserva;

    //Constructor vacio
    public WSLineaVta() {
    }

    /**
     * Assigns all 36 parameters one to one with no checks. Parameters come in runs of one type (8
     * int, 14 String, 12 float, 2 boolean). Swapping two neighbours of the same type, say pdCan
     * and pdPre, still compiles and silently stores each value in the other's field.
     */
    public WSLineaVta(int piLin, int piSubL, int piPrs, int piUni, int piProm, int piOfeTip, int piPrETip, int piCoeTip, String pcArt,
                      String pcDes, String pcDes1, String pcTip, String pcRecu, String pcTipDto, String pcClaveLP, String pcOfeCla, String pcPrECla,
                      String pcClasesArt, String pcClaveAP, String pcPrERefeEsta, String pcProvision, String pcDepoExc, float pdLog, float pdCan,
                      float pdPre, float pdDto, float pdMulT, float pdUCom, float pdULog, float pdULoB, float pdCAlB, float pdUAlm,
                      float pdPrEEXterna, float pdPrEVal, boolean plTrz, boolean plReserva) {
        this.piLin = piLin;
        this.piSubL = piSubL;
        this.piPrs = piPrs;
        this.piUni = piUni;
        this.piProm = piProm;
        this.piOfeTip = piOfeTip;
        this.piPrETip = piPrETip;
        this.piCoeTip = piCoeTip;
        this.pcArt = pcArt;
        this.pcDes = pcDes;
        this.pcDes1 = pcDes1;
        this.pcTip = pcTip;
        this.pcRecu = pcRecu;
        this.pcTipDto = pcTipDto;
        this.pcClaveLP = pcClaveLP;
        this.pcOfeCla = pcOfeCla;
        this.pcPrECla = pcPrECla;
        this.pcClasesArt = pcClasesArt;
        this.pcClaveAP = pcClaveAP;
        this.pcPrERefeEsta = pcPrERefeEsta;
        this.pcProvision = pcProvision;
        this.pcDepoExc = pcDepoExc;
        this.pdLog = pdLog;
        this.pdCan = pdCan;
        this.pdPre = pdPre;
        this.pdDto = pdDto;
        this.pdMulT = pdMulT;
        this.pdUCom = pdUCom;
        this.pdULog = pdULog;
        this.pdULoB = pdULoB;
        this.pdCAlB = pdCAlB;
        this.pdUAlm = pdUAlm;
        this.pdPrEEXterna = pdPrEEXterna;
        this.pdPrEVal = pdPrEVal;
        this.plTrz = plTrz;
        this.plReserva = plReserva;
    }

    /**
     * Accessors read and write the fields directly; setters accept any value, including null
     * strings and negative numbers.
     */
    public int getPiLin() {
        return piLin;
    }

    public void setPiLin(int piLin) {
        this.piLin = piLin;
    }

    public int getPiSubL() {
        return piSubL;
    }

    public void setPiSubL(int piSubL) {
        this.piSubL = piSubL;
    }

    public int getPiPrs() {
        return piPrs;
    }

    public void setPiPrs(int piPrs) {
        this.piPrs = piPrs;
    }

    public int getPiUni() {
        return piUni;
    }

    public void setPiUni(int piUni) {
        this.piUni = piUni;
    }

    public int getPiProm() {
        return piProm;
    }

    public void setPiProm(int piProm) {
        this.piProm = piProm;
    }

    public int getPiOfeTip() {
        return piOfeTip;
    }

    public void setPiOfeTip(int piOfeTip) {
        this.piOfeTip = piOfeTip;
    }

    public int getPiPrETip() {
        return piPrETip;
    }

    public void setPiPrETip(int piPrETip) {
        this.piPrETip = piPrETip;
    }

    public int getPiCoeTip() {
        return piCoeTip;
    }

    public void setPiCoeTip(int piCoeTip) {
        this.piCoeTip = piCoeTip;
    }

    /**
     * String getters return null for any field never set, whether the empty constructor or a null
     * argument left it so.
     */
    public String getPcArt() {
        return pcArt;
    }

    public void setPcArt(String pcArt) {
        this.pcArt = pcArt;
    }

    public String getPcDes() {
        return pcDes;
    }

    public void setPcDes(String pcDes) {
        this.pcDes = pcDes;
    }

    public String getPcDes1() {
        return pcDes1;
    }

    public void setPcDes1(String pcDes1) {
        this.pcDes1 = pcDes1;
    }

    public String getPcTip() {
        return pcTip;
    }

    public void setPcTip(String pcTip) {
        this.pcTip = pcTip;
    }

    public String getPcRecu() {
        return pcRecu;
    }

    public void setPcRecu(String pcRecu) {
        this.pcRecu = pcRecu;
    }

    public String getPcTipDto() {
        return pcTipDto;
    }

    public void setPcTipDto(String pcTipDto) {
        this.pcTipDto = pcTipDto;
    }

    public String getPcClaveLP() {
        return pcClaveLP;
    }

    public void setPcClaveLP(String pcClaveLP) {
        this.pcClaveLP = pcClaveLP;
    }

    public String getPcOfeCla() {
        return pcOfeCla;
    }

    public void setPcOfeCla(String pcOfeCla) {
        this.pcOfeCla = pcOfeCla;
    }

    public String getPcPrECla() {
        return pcPrECla;
    }

    public void setPcPrECla(String pcPrECla) {
        this.pcPrECla = pcPrECla;
    }

    public String getPcClasesArt() {
        return pcClasesArt;
    }

    public void setPcClasesArt(String pcClasesArt) {
        this.pcClasesArt = pcClasesArt;
    }

    public String getPcClaveAP() {
        return pcClaveAP;
    }

    public void setPcClaveAP(String pcClaveAP) {
        this.pcClaveAP = pcClaveAP;
    }

    public String getPcPrERefeEsta() {
        return pcPrERefeEsta;
    }

    public void setPcPrERefeEsta(String pcPrERefeEsta) {
        this.pcPrERefeEsta = pcPrERefeEsta;
    }

    public String getPcProvision() {
        return pcProvision;
    }

    public void setPcProvision(String pcProvision) {
        this.pcProvision = pcProvision;
    }

    public String getPcDepoExc() {
        return pcDepoExc;
    }

    public void setPcDepoExc(String pcDepoExc) {
        this.pcDepoExc = pcDepoExc;
    }

    /**
     * Float getters return the stored float unchanged. Widening to double for display exposes the
     * binary approximation; for example, 0.1f prints as 0.10000000149011612.
     */
    public float getPdLog() {
        return pdLog;
    }

    public void setPdLog(float pdLog) {
        this.pdLog = pdLog;
    }

    public float getPdCan() {
        return pdCan;
    }

    public void setPdCan(float pdCan) {
        this.pdCan = pdCan;
    }

    public float getPdPre() {
        return pdPre;
    }

    public void setPdPre(float pdPre) {
        this.pdPre = pdPre;
    }

    public float getPdDto() {
        return pdDto;
    }

    public void setPdDto(float pdDto) {
        this.pdDto = pdDto;
    }

    public float getPdMulT() {
        return pdMulT;
    }

    public void setPdMulT(float pdMulT) {
        this.pdMulT = pdMulT;
    }

    public float getPdUCom() {
        return pdUCom;
    }

    public void setPdUCom(float pdUCom) {
        this.pdUCom = pdUCom;
    }

    public float getPdULog() {
        return pdULog;
    }

    public void setPdULog(float pdULog) {
        this.pdULog = pdULog;
    }

    public float getPdULoB() {
        return pdULoB;
    }

    public void setPdULoB(float pdULoB) {
        this.pdULoB = pdULoB;
    }

    public float getPdCAlB() {
        return pdCAlB;
    }

    public void setPdCAlB(float pdCAlB) {
        this.pdCAlB = pdCAlB;
    }

    public float getPdUAlm() {
        return pdUAlm;
    }

    public void setPdUAlm(float pdUAlm) {
        this.pdUAlm = pdUAlm;
    }

    public float getPdPrEEXterna() {
        return pdPrEEXterna;
    }

    public void setPdPrEEXterna(float pdPrEEXterna) {
        this.pdPrEEXterna = pdPrEEXterna;
    }

    public float getPdPrEVal() {
        return pdPrEVal;
    }

    public void setPdPrEVal(float pdPrEVal) {
        this.pdPrEVal = pdPrEVal;
    }

    /**
     * Boolean getters use the is prefix instead of get.
     */
    public boolean isPlTrz() {
        return plTrz;
    }

    public void setPlTrz(boolean plTrz) {
        this.plTrz = plTrz;
    }

    public boolean isPlReserva() {
        return plReserva;
    }

    /**
     * A new field added to the class is not set by the full constructor unless a parameter and an
     * assignment are added for it there too.
     */
    public void setPlReserva(boolean plReserva) {
        this.plReserva = plReserva;
    }
}
