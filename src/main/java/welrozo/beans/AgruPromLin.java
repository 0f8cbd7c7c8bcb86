/*
 * Holds one promotional grouping line, built by one of three constructors that fill different
 * subsets of the fields; only dCantidad can change later, through setdCantidad. Fields a
 * constructor skips keep Java defaults, null for the Strings and 0 for the numbers, so getters
 * must be read knowing which constructor made the object.
 */
package welrozo.beans;

/**
 * One article of a line of a promotional grouping (AGPROMOSLINS): its position in the list, the
 * grouping, line type, line and subline, the article and presentation (iMas), the unit name, the
 * amount chosen (dCantidad), the required and maximum amounts, the discount type and value, and the
 * description and image.
 */
public class AgruPromLin {
    private int iInd;
    private String cAgrupacion;
    private String cTipoLin;
    private int iLinea;
    private int iSubLinea;
    private String cTipoCodigo;
    private String cCodigo;
    private int iMas;
    private String cTipCan;
    private float dCantidad;
    private float dCanObli;
    private float dCanMax;
    private String cTdt;
    private float dDto;
    private String cDes;
    private String cImg;

    /**
     * Short form: cAgrupacion, cTipoCodigo, cTipCan and cTdt stay null and dCantidad, dCanObli,
     * dCanMax and dDto stay 0, so for example getdDto returns 0 and getcTdt returns null.
     */
    public AgruPromLin(int iInd, String cTipoLin, int iLinea, int iSubLinea, String cCodigo, int iMas, String cDes, String cImg) {
        this.iInd = iInd;
        this.cTipoLin = cTipoLin;
        this.iLinea = iLinea;
        this.iSubLinea = iSubLinea;
        this.cCodigo = cCodigo;
        this.iMas = iMas;
        this.cDes = cDes;
        this.cImg = cImg;
    }

    /**
     * Full form, setting all 16 fields; dCanMax comes before cTdt here, while the 14-argument form
     * below takes cTdt before dCanMax.
     */
    public AgruPromLin(int iInd, String cAgrupacion, String cTipoLin, int iLinea, int iSubLinea, String cTipoCodigo, String cCodigo, int iMas, String cTipCan, float dCantidad, float dCanObli, float dCanMax, String cTdt, float dDto, String cDes, String cImg) {
        this.iInd = iInd;
        this.cAgrupacion = cAgrupacion;
        this.cTipoLin = cTipoLin;
        this.iLinea = iLinea;
        this.iSubLinea = iSubLinea;
        this.cTipoCodigo = cTipoCodigo;
        this.cCodigo = cCodigo;
        this.iMas = iMas;
        this.cTipCan = cTipCan;
        this.dCantidad = dCantidad;
        this.dCanObli = dCanObli;
        this.dCanMax = dCanMax;
        this.cTdt = cTdt;
        this.dDto = dDto;
        this.cDes = cDes;
        this.cImg = cImg;
    }

    /**
     * Leaves cTipoCodigo null and dDto at 0; the overloads differ in parameter count (8, 16 and
     * 14), so the compiler picks by arity and never confuses this one with the full form.
     */
    public AgruPromLin(int iInd, String cAgrupacion, String cTipoLin, int iLinea, int iSubLinea, String cCodigo, int iMas, String cTipCan, float dCantidad, float dCanObli, String cTdt, float dCanMax, String cDes, String cImg) {
        this.iInd = iInd;
        this.cAgrupacion = cAgrupacion;
        this.cTipoLin = cTipoLin;
        this.iLinea = iLinea;
        this.iSubLinea = iSubLinea;
        this.cCodigo = cCodigo;
        this.iMas = iMas;
        this.cTipCan = cTipCan;
        this.dCantidad = dCantidad;
        this.dCanObli = dCanObli;
        this.cTdt = cTdt;
        this.dCanMax = dCanMax;
        this.cDes = cDes;
        this.cImg = cImg;
    }

    public int getiInd() {
        return iInd;
    }

    public String getcAgrupacion() {
        return cAgrupacion;
    }

    public String getcTipoLin() {
        return cTipoLin;
    }

    public int getiLinea() {
        return iLinea;
    }

    public int getiSubLinea() {
        return iSubLinea;
    }

    public String getcTipoCodigo() {
        return cTipoCodigo;
    }

    public String getcCodigo() {
        return cCodigo;
    }

    public int getiMas() {
        return iMas;
    }

    public String getcTipCan() {
        return cTipCan;
    }

    public float getdCantidad() {
        return dCantidad;
    }

    public float getdCanObli() {
        return dCanObli;
    }

    public float getdCanMax() {
        return dCanMax;
    }

    public String getcTdt() {
        return cTdt;
    }

    public float getdDto() {
        return dDto;
    }

    public String getcDes() {
        return cDes;
    }

    public String getcImg() {
        return cImg;
    }

    /**
     * The only mutator; it replaces the chosen amount without comparing it with dCanObli or
     * dCanMax, so any range check has to happen before the call.
     */
    public void setdCantidad(float dCantidad) {
        this.dCantidad = dCantidad;
    }
}
