package welrozo.beans;

/**
 * A client linked to a provider (NECLIENTES): the code the provider knows it by and the
 * provider's negotiated table.
 */
public class NEClientes {

	private String cProveedor;
	private String cCodigo;
	private int iDE;
	private String cCodOrigen;
	private int iTabNego;

	public NEClientes(String cProveedor, String cCodigo, int iDE, String cCodOrigen, int iTabNego) {
		this.cProveedor = cProveedor;
		this.cCodigo = cCodigo;
		this.iDE = iDE;
		this.cCodOrigen = cCodOrigen;
		this.iTabNego = iTabNego;
	}

	public String getCodOrigen() {
		return cCodOrigen == null ? "" : cCodOrigen;
	}
}
