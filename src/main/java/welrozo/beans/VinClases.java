package welrozo.beans;

/**
 * A VINCLASES row: a class given to a client (or article) code and its DE (or presentation).
 */
public class VinClases {

	private String cVClaTipo;
	private String cVClaClase;
	private String cVClaCodigo;
	private int iVClaMas;

	public VinClases(String cVClaTipo, String cVClaClase, String cVClaCodigo, int iVClaMas) {
		this.cVClaTipo = cVClaTipo;
		this.cVClaClase = cVClaClase;
		this.cVClaCodigo = cVClaCodigo;
		this.iVClaMas = iVClaMas;
	}

	public String getcVClaClase() {
		return cVClaClase == null ? "" : cVClaClase;
	}
}
