/*
 * Gathers every value of a new-client registration in a single constructor call and hands them
 * back through getters. There are no setters, so an instance cannot change once built. Unlike
 * Cliente, these getters return strings exactly as stored, null included, so code that sends them
 * on must handle null itself.
 */
package welrozo.beans;

/**
 * A new client as FrmNuevoCli sends it to the back office for an online registration
 * (WSAltaCliente). Hours are HHMM text, visit days seven "1"/"0" flags from Monday, the
 * registration date dd/MM/yyyy; cPDC and cPDT are the two data-protection consents.
 */
public class ClienteNuevo {

	private String cNomFis;
	private String cNomCom;
	private String cPersona;
	private String cCif;
	private String cSigla;
	private String cNumero;
	private String cDomicilio;
	private String cCodPos;
	private String cPoblacion;
	private String cProvincia;
	private String cTelefono1;
	private String cEmail;
	private int iRegimen;
	private int iTarifa;
	private int iTipoFac;
	private int iEstab;
	private int iRutaRep;
	private int iRutaMov;
	/**
	 * Example: "1010100" flags Monday, Wednesday and Friday, reading one character per day
	 * starting from Monday.
	 */
	private String cDiasVisita;
	private String cFrecuencia;
	/**
	 * A float keeps about seven significant digits, so a latitude near 40 is held only to about
	 * 0.000004 degrees.
	 */
	private float dLatitud;
	private float dLongitud;
	/**
	 * Each of the four hours is four digits of text, for example "0930" for half past nine.
	 * Nothing here checks the format.
	 */
	private String cHoraMAper;
	private String cHoraMCierr;
	private String cHoraTAper;
	private String cHoraTCierr;
	private String cMotivo;
	private String cCodBaja;
	private int iDEBaja;
	/**
	 * Held as dd/MM/yyyy text and never parsed here, so an invalid date is only noticed wherever
	 * it is read.
	 */
	private String cFechaAlta;
	private String cCheck;
	private int iAgente;
	private int iForPag;
	/**
	 * Both consents are kept as text with no check of their values, so any string, null included,
	 * reaches the getters.
	 */
	private String cPDC;
	private String cPDT;

	/**
	 * Parameter order must match the field order exactly. Twelve strings run in a row from cNomFis
	 * to cEmail and six ints from iRegimen to iRutaMov, so a swapped argument there compiles
	 * without error.
	 */
	public ClienteNuevo(String cNomFis, String cNomCom, String cPersona, String cCif, String cSigla,
			String cNumero, String cDomicilio, String cCodPos, String cPoblacion, String cProvincia,
			String cTelefono1, String cEmail, int iRegimen, int iTarifa, int iTipoFac, int iEstab,
			int iRutaRep, int iRutaMov, String cDiasVisita, String cFrecuencia, float dLatitud,
			float dLongitud, String cHoraMAper, String cHoraMCierr, String cHoraTAper,
			String cHoraTCierr, String cMotivo, String cCodBaja, int iDEBaja, String cFechaAlta,
			String cCheck, int iAgente, int iForPag, String cPDC, String cPDT) {
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.cPersona = cPersona;
		this.cCif = cCif;
		this.cSigla = cSigla;
		this.cNumero = cNumero;
		this.cDomicilio = cDomicilio;
		this.cCodPos = cCodPos;
		this.cPoblacion = cPoblacion;
		this.cProvincia = cProvincia;
		this.cTelefono1 = cTelefono1;
		this.cEmail = cEmail;
		this.iRegimen = iRegimen;
		this.iTarifa = iTarifa;
		this.iTipoFac = iTipoFac;
		this.iEstab = iEstab;
		this.iRutaRep = iRutaRep;
		this.iRutaMov = iRutaMov;
		this.cDiasVisita = cDiasVisita;
		this.cFrecuencia = cFrecuencia;
		this.dLatitud = dLatitud;
		this.dLongitud = dLongitud;
		this.cHoraMAper = cHoraMAper;
		this.cHoraMCierr = cHoraMCierr;
		this.cHoraTAper = cHoraTAper;
		this.cHoraTCierr = cHoraTCierr;
		this.cMotivo = cMotivo;
		this.cCodBaja = cCodBaja;
		this.iDEBaja = iDEBaja;
		this.cFechaAlta = cFechaAlta;
		this.cCheck = cCheck;
		this.iAgente = iAgente;
		this.iForPag = iForPag;
		this.cPDC = cPDC;
		this.cPDT = cPDT;
	}

	/**
	 * Every getter in this class returns the field as stored, so a null passed to the constructor
	 * comes back as null.
	 */
	public String getNomFis() {
		return cNomFis;
	}

	public String getNomCom() {
		return cNomCom;
	}

	public String getPersona() {
		return cPersona;
	}

	public String getCif() {
		return cCif;
	}

	public String getSigla() {
		return cSigla;
	}

	public String getNumero() {
		return cNumero;
	}

	public String getDomicilio() {
		return cDomicilio;
	}

	public String getCodPos() {
		return cCodPos;
	}

	public String getPoblacion() {
		return cPoblacion;
	}

	public String getProvincia() {
		return cProvincia;
	}

	public String getTelefono1() {
		return cTelefono1;
	}

	public String getcEmail() {
		return cEmail;
	}

	public int getRegimen() {
		return iRegimen;
	}

	public int getTarifa() {
		return iTarifa;
	}

	public int getTipoFac() {
		return iTipoFac;
	}

	public int getEstab() {
		return iEstab;
	}

	public int getiRutaRep() {
		return iRutaRep;
	}

	public int getRutaMov() {
		return iRutaMov;
	}

	public String getcDiasVisita() {
		return cDiasVisita;
	}

	public String getFrecuencia() {
		return cFrecuencia;
	}

	public String getcHoraMAper() {
		return cHoraMAper;
	}

	public String getcHoraMCierr() {
		return cHoraMCierr;
	}

	public String getcHoraTAper() {
		return cHoraTAper;
	}

	public String getcHoraTCierr() {
		return cHoraTCierr;
	}

	public String getcMotivo() {
		return cMotivo;
	}

	public String getcCodBaja() {
		return cCodBaja;
	}

	public int getiDEBaja() {
		return iDEBaja;
	}

	public String getcFechaAlta() {
		return cFechaAlta;
	}

	public String getcCheck() {
		return cCheck;
	}

	public int getiAgente() {
		return iAgente;
	}

	public int getForPag() {
		return iForPag;
	}

	public String getcPDC() {
		return cPDC;
	}

	public String getcPDT() {
		return cPDT;
	}
}
