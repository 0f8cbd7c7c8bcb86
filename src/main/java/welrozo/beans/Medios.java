package welrozo.beans;

/**
 * A means lent to the client (MEDIOS): code, model and name.
 */
public class Medios {

	private String cCod;
	private String cMode;
	private String cNom;

	public Medios(String cCod, String cMode, String cNom) {
		this.cCod = cCod;
		this.cMode = cMode;
		this.cNom = cNom;
	}

	public String getCod() {
		return cCod == null ? "" : cCod;
	}

	public String getMode() {
		return cMode == null ? "" : cMode;
	}

	public String getNom() {
		return cNom == null ? "" : cNom;
	}
}
