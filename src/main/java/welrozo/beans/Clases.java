package welrozo.beans;

/**
 * A class of CLASES: type (CLI for clients, ART for articles), code and name.
 */
public class Clases {

	private int iClaInd;
	private String cClaTipo;
	private String cClaClase;
	private String cClaNombre;

	public Clases(int iClaInd, String cClaTipo, String cClaClase, String cClaNombre) {
		this.iClaInd = iClaInd;
		this.cClaTipo = cClaTipo;
		this.cClaClase = cClaClase;
		this.cClaNombre = cClaNombre;
	}

	public String getcClaClase() {
		return cClaClase == null ? "" : cClaClase;
	}

	public String getcClaNombre() {
		return cClaNombre == null ? "" : cClaNombre;
	}
}
