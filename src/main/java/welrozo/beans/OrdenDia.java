/*
 * Holds one client row of a day's visit order, with all values fixed by the constructor and never
 * validated or trimmed. Text getters turn null into an empty string, while the int fields are
 * returned exactly as stored.
 */
package welrozo.beans;

/**
 * A client in the visit order of one route and weekday (FrmOrdVisitas). iBaja is the
 * client's situation: 0 inactive, 1 active, 2 deregistered.
 */
public class OrdenDia {

	private int iRuta;
	private String cDia;
	private int iOrden;
	private String cCodigo;
	private int iDE;
	private String cNomFis;
	private String cNomCom;
	private String cDireccion;
	private String cSigla;
	/**
	 * The constructor doesn't check the range of this value, so an int outside 0 to 2 passes
	 * through getiBaja unchanged and the caller must handle it.
	 */
	private int iBaja;
	private String cFreq;

	public OrdenDia(int iRuta, String cDia, int iOrden, String cCodigo, int iDE, String cNomFis,
			String cNomCom, String cDireccion, String cSigla, int iBaja, String cFreq) {
		this.iRuta = iRuta;
		this.cDia = cDia;
		this.iOrden = iOrden;
		this.cCodigo = cCodigo;
		this.iDE = iDE;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.cDireccion = cDireccion;
		this.cSigla = cSigla;
		this.iBaja = iBaja;
		this.cFreq = cFreq;
	}

	public int getiRuta() {
		return iRuta;
	}

	public String getcCodigo() {
		return cCodigo == null ? "" : cCodigo;
	}

	public int getiDE() {
		return iDE;
	}

	public String getcNomFis() {
		return cNomFis == null ? "" : cNomFis;
	}

	public String getcNomCom() {
		return cNomCom == null ? "" : cNomCom;
	}

	public String getcDireccion() {
		return cDireccion == null ? "" : cDireccion;
	}

	public String getcSigla() {
		return cSigla == null ? "" : cSigla;
	}

	public int getiBaja() {
		return iBaja;
	}

	public String getcFreq() {
		return cFreq == null ? "" : cFreq;
	}
}
