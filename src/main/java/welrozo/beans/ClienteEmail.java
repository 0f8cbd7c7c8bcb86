/*
 * Holds a client's identity fields together with one e-mail address, fixed once constructed.
 * String getters turn null into "", and cPersona and cCif are stored but have no getter.
 */
package welrozo.beans;

/**
 * A client with the e-mail address kept for it in CLIMAIL.
 */
public class ClienteEmail {

	private int iInd;
	private String cCodigo;
	private int iDE;
	private String cNomFis;
	private String cNomCom;
	private String cPersona;
	private String cCif;
	private String cEmail;

	public ClienteEmail(int iInd, String cCodigo, int iDE, String cNomFis, String cNomCom, String cPersona,
			String cCif, String cEmail) {
		this.iInd = iInd;
		this.cCodigo = cCodigo;
		this.iDE = iDE;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.cPersona = cPersona;
		this.cCif = cCif;
		this.cEmail = cEmail;
	}

	/**
	 * Returns "" both when no address was given and when the stored one is empty, so callers
	 * should test with isEmpty rather than for null.
	 */
	public String getEmail() {
		return cEmail == null ? "" : cEmail;
	}

	public int getInd() {
		return iInd;
	}

	public String getCodigo() {
		return cCodigo == null ? "" : cCodigo;
	}

	public int getDE() {
		return iDE;
	}

	public String getNomFis() {
		return cNomFis == null ? "" : cNomFis;
	}

	public String getNomCom() {
		return cNomCom == null ? "" : cNomCom;
	}
}
