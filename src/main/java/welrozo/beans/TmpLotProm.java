package welrozo.beans;

/**
 * One promotional lot as LotPromAdapter shows it: number, name, extended text, and
 * whether it runs between two dates (cSiFec "1") with those dates as yyyyMMdd.
 */
public class TmpLotProm {
    private int iNum;
    private String cDes;
    private String cExt;
    private String cSiFec;
    private String cIniFec;
    private String cFinFec;

    public TmpLotProm(int iNum, String cDes, String cExt, String cSiFec, String cIniFec, String cFinFec) {
        this.iNum = iNum;
        this.cDes = cDes;
        this.cExt = cExt;
        this.cSiFec = cSiFec;
        this.cIniFec = cIniFec;
        this.cFinFec = cFinFec;
    }

    public int getiNum() {
        return iNum;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcExt() {
        return cExt;
    }

    public String getcSiFec() {
        return cSiFec;
    }

    public String getcIniFec() {
        return cIniFec;
    }

    public String getcFinFec() {
        return cFinFec;
    }
}
