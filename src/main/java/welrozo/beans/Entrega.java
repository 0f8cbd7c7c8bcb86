/*
 * Holds one delivery address of a client, fixed at construction. The client code and iDE that
 * identify the address are stored but have no getter. The type is Serializable with a fixed
 * version id.
 */
package welrozo.beans;

import java.io.Serializable;

/**
 * The delivery address of a client (ENTREGA). String getters give "" for a null value.
 */
public class Entrega implements Serializable {

	/**
	 * If this explicit id changes, instances serialized before the change fail to deserialize.
	 * Keeping it the same lets added fields load with their default values.
	 */
	private static final long serialVersionUID = 1L;

	private String cCodigo;
	private int iDE;
	private String cNombre;
	private String cSigla;
	private String cDomicilio;
	private String cNumero;
	private String cPobla;
	private String cCodPos;
	private String cProvincia;
	private String cTlf1;

	public Entrega(String cCodigo, int iDE, String cNombre, String cSigla, String cDomicilio, String cNumero,
			String cPobla, String cCodPos, String cProvincia, String cTlf1) {
		this.cCodigo = cCodigo;
		this.iDE = iDE;
		this.cNombre = cNombre;
		this.cSigla = cSigla;
		this.cDomicilio = cDomicilio;
		this.cNumero = cNumero;
		this.cPobla = cPobla;
		this.cCodPos = cCodPos;
		this.cProvincia = cProvincia;
		this.cTlf1 = cTlf1;
	}

	public String getNombre() {
		return cNombre == null ? "" : cNombre;
	}

	public String getSigla() {
		return cSigla == null ? "" : cSigla;
	}

	public String getDomicilio() {
		return cDomicilio == null ? "" : cDomicilio;
	}

	public String getNumero() {
		return cNumero == null ? "" : cNumero;
	}

	public String getPobla() {
		return cPobla == null ? "" : cPobla;
	}

	public String getCodPos() {
		return cCodPos == null ? "" : cCodPos;
	}

	public String getProvincia() {
		return cProvincia == null ? "" : cProvincia;
	}

	/**
	 * Only one telephone is kept for each delivery address.
	 */
	public String getTlf1() {
		return cTlf1 == null ? "" : cTlf1;
	}
}
