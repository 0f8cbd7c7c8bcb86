/*
 * Carries four address parts of a new client, fixed by the constructor. Every getter turns a null
 * part into an empty string, so callers can trim or join the parts without null checks.
 */
package welrozo.beans;

/**
 * The address of a new client kept in NUEVOCLI (GestorNuevoCli.LeeCliente).
 */
public class NuevoCli {

	private String cNCliSig;
	private String cNCliNum;
	private String cNCliDom;
	private String cNCliPob;

	public NuevoCli(String cNCliSig, String cNCliNum, String cNCliDom, String cNCliPob) {
		this.cNCliSig = cNCliSig;
		this.cNCliNum = cNCliNum;
		this.cNCliDom = cNCliDom;
		this.cNCliPob = cNCliPob;
	}

	public String getcNCliSig() {
		return cNCliSig == null ? "" : cNCliSig;
	}

	public String getcNCliNum() {
		return cNCliNum == null ? "" : cNCliNum;
	}

	public String getcNCliDom() {
		return cNCliDom == null ? "" : cNCliDom;
	}

	public String getcNCliPob() {
		return cNCliPob == null ? "" : cNCliPob;
	}
}
