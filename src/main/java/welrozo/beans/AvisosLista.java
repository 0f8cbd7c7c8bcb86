package welrozo.beans;

/**
 * An entry of the client's notices list; the type picks the screen it opens.
 */
public class AvisosLista {

	private int iId;
	private int iTipo;
	private String cTexto;

	public AvisosLista(int iId, int iTipo, String cTexto) {
		this.iId = iId;
		this.iTipo = iTipo;
		this.cTexto = cTexto;
	}

	public int getTipo() {
		return iTipo;
	}

	public int getId() {
		return iId;
	}

	public String getTexto() {
		return cTexto == null ? "" : cTexto;
	}
}
