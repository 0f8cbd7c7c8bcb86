package welrozo.beans;

/**
 * One TmpCalOfe row: the quantity and amount summed per offer key while the totals are worked
 * out (FrmTotales, FrmRenta). Built by position from the row, in the table's column order.
 */
public class TmpCalOfe {
    private int iInd;
    private String cDos;
    private String cClave;
    private int iTipo;
    private float dCantidad;
    private float dImporte;
    private int iUltiL;
    private float dUltiP;
    private String cNeg;
    private String cRecu;

    public TmpCalOfe(int iInd, String cDos, String cClave, int iTipo, float dCantidad, float dImporte,
                     int iUltiL, float dUltiP, String cNeg, String cRecu) {
        this.iInd = iInd;
        this.cDos = cDos;
        this.cClave = cClave;
        this.iTipo = iTipo;
        this.dCantidad = dCantidad;
        this.dImporte = dImporte;
        this.iUltiL = iUltiL;
        this.dUltiP = dUltiP;
        this.cNeg = cNeg;
        this.cRecu = cRecu;
    }

    public float getCantidad() {
        return dCantidad;
    }

    public float getImporte() {
        return dImporte;
    }

    public String getcRecu() {
        return cRecu;
    }
}
