/*
 * Holds one client record, built by one of two constructors and completed by five setters. The
 * setters add the opening hours and the goods discount, which neither constructor takes. The short
 * constructor fills only the identity and address fields, while the long one fills every column up
 * to the delivery coordinates. Many stored values have no getter, such as the risk amounts, the
 * payment days and the fiscal coordinates, so they are kept but cannot be read through this class.
 * Because the type is Serializable, the whole record can pass through Java serialization.
 */
package welrozo.beans;

import java.io.Serializable;

/**
 * A client (CLIENTES row): code padded to 10 and delivery number DE. The long constructor takes
 * the row from fiCli_Ind to fdGPSLonEnt in column order; the opening hours (HHMM text) and the
 * goods discount are set afterwards. String getters give "" for a null value.
 */
public class Cliente implements Serializable {

	/**
	 * With an explicit version id, an instance serialized before this number changes fails to
	 * deserialize with InvalidClassException. Adding fields while the id stays the same still
	 * loads, and the new fields get their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int iInd;
	/**
	 * Kept exactly as passed, because nothing here trims or pads. The 10-character padding has to
	 * be applied before construction, and code that compares codes must trim or pad the same way.
	 */
	private String cCodigo;
	private int iDE;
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
	private String cPedido;
	private int iTarifa;
	private int iZona;
	private int iEstab;
	private int iCanal;
	private int iFideliza;
	private String cTipologia;
	private int iTipoCli;
	private int iForPag;
	private float dDto;
	private float dDtoDOS;
	private String cTelefono1;
	private String cTelefono2;
	private int iTipoFac;
	private int iDPag1;
	private int iDPag2;
	private int iDPag3;
	private String cCliSW;
	private float dFin;
	private float dFinDOS;
	private int iRegimen;
	private int iTabNego;
	private int iAgencia;
	private String cRieCero;
	private float dRiesgo;
	private float dRiesAcum;
	private int iMaxDias;
	private int iMaxDoc;
	private int iMaxDocDOS;
	private float dMaxImp;
	private int iRieDocAcum;
	private String cRieAutCla;
	private String cRieDeFec;
	private String cRieHaFec;
	private String cSiTu;
	private int iTabSuge;
	private String cPromInt;
	private float dRieSal;
	private float dRieAlb;
	private float dRieRec;
	private float dRiePed;
	private float dRieD;
	private float dRieDAlb;
	private float dRieDPed;
	private float dRiePCD;
	private float dGPSLatFis;
	private float dGPSLonFis;
	private float dGPSLatPos;
	private float dGPSLonPos;
	private float dGPSLatEnt;
	private float dGPSLonEnt;
	/**
	 * The four hour strings stay null until their setters run, so a never-set hour reads back as
	 * "" and looks the same as an hour set to empty text.
	 */
	private String cMAper;
	private String cMCier;
	private String cTAper;
	private String cTCier;
	/**
	 * Stays 0 until setdCliDtoMer is called, so a client whose goods discount was never set reads
	 * as having none.
	 */
	private float dCliDtoMer;

	/** Row number, code, DE, names, CIF and address only (the client lists). */
	public Cliente(int iInd, String cCodigo, int iDE, String cNomFis, String cNomCom, String cPersona,
			String cCif, String cSigla, String cNumero, String cDomicilio) {
		// Fields this constructor does not take keep Java defaults: null strings, which the
		// getters turn into "", and 0 for numbers. So getTarifa, getZona or getGPSLatEnt return 0
		// for a client built this way.
		this.iInd = iInd;
		this.cCodigo = cCodigo;
		this.iDE = iDE;
		this.cNomFis = cNomFis;
		this.cNomCom = cNomCom;
		this.cPersona = cPersona;
		this.cCif = cCif;
		this.cSigla = cSigla;
		this.cNumero = cNumero;
		this.cDomicilio = cDomicilio;
	}

	/**
	 * Arguments must follow the column order exactly. Fourteen floats run in a row from dRieSal to
	 * dGPSLonEnt, so two swapped values there still compile and go unnoticed.
	 */
	public Cliente(int iInd, String cCodigo, int iDE, String cNomFis, String cNomCom, String cPersona,
			String cCif, String cSigla, String cNumero, String cDomicilio, String cCodPos,
			String cPoblacion, String cProvincia, String cPedido, int iTarifa, int iZona, int iEstab,
			int iCanal, int iFideliza, String cTipologia, int iTipoCli, int iForPag, float dDto,
			float dDtoDOS, String cTelefono1, String cTelefono2, int iTipoFac, int iDPag1, int iDPag2,
			int iDPag3, String cCliSW, float dFin, float dFinDOS, int iRegimen, int iTabNego,
			int iAgencia, String cRieCero, float dRiesgo, float dRiesAcum, int iMaxDias, int iMaxDoc,
			int iMaxDocDOS, float dMaxImp, int iRieDocAcum, String cRieAutCla, String cRieDeFec,
			String cRieHaFec, String cSiTu, int iTabSuge, String cPromInt, float dRieSal,
			float dRieAlb, float dRieRec, float dRiePed, float dRieD, float dRieDAlb, float dRieDPed,
			float dRiePCD, float dGPSLatFis, float dGPSLonFis, float dGPSLatPos, float dGPSLonPos,
			float dGPSLatEnt, float dGPSLonEnt) {
		this.iInd = iInd;
		this.cCodigo = cCodigo;
		this.iDE = iDE;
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
		this.cPedido = cPedido;
		this.iTarifa = iTarifa;
		this.iZona = iZona;
		this.iEstab = iEstab;
		this.iCanal = iCanal;
		this.iFideliza = iFideliza;
		this.cTipologia = cTipologia;
		this.iTipoCli = iTipoCli;
		this.iForPag = iForPag;
		this.dDto = dDto;
		this.dDtoDOS = dDtoDOS;
		this.cTelefono1 = cTelefono1;
		this.cTelefono2 = cTelefono2;
		this.iTipoFac = iTipoFac;
		this.iDPag1 = iDPag1;
		this.iDPag2 = iDPag2;
		this.iDPag3 = iDPag3;
		this.cCliSW = cCliSW;
		this.dFin = dFin;
		this.dFinDOS = dFinDOS;
		this.iRegimen = iRegimen;
		this.iTabNego = iTabNego;
		this.iAgencia = iAgencia;
		this.cRieCero = cRieCero;
		this.dRiesgo = dRiesgo;
		this.dRiesAcum = dRiesAcum;
		this.iMaxDias = iMaxDias;
		this.iMaxDoc = iMaxDoc;
		this.iMaxDocDOS = iMaxDocDOS;
		this.dMaxImp = dMaxImp;
		this.iRieDocAcum = iRieDocAcum;
		this.cRieAutCla = cRieAutCla;
		this.cRieDeFec = cRieDeFec;
		this.cRieHaFec = cRieHaFec;
		this.cSiTu = cSiTu;
		this.iTabSuge = iTabSuge;
		this.cPromInt = cPromInt;
		this.dRieSal = dRieSal;
		this.dRieAlb = dRieAlb;
		this.dRieRec = dRieRec;
		this.dRiePed = dRiePed;
		this.dRieD = dRieD;
		this.dRieDAlb = dRieDAlb;
		this.dRieDPed = dRieDPed;
		this.dRiePCD = dRiePCD;
		this.dGPSLatFis = dGPSLatFis;
		this.dGPSLonFis = dGPSLonFis;
		this.dGPSLatPos = dGPSLatPos;
		this.dGPSLonPos = dGPSLonPos;
		this.dGPSLatEnt = dGPSLatEnt;
		this.dGPSLonEnt = dGPSLonEnt;
	}

	/**
	 * Returns the code as stored, padding included, so callers comparing it with unpadded input
	 * must trim it first.
	 */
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

	public String getPersona() {
		return cPersona == null ? "" : cPersona;
	}

	public String getCif() {
		return cCif == null ? "" : cCif;
	}

	public String getSigla() {
		return cSigla == null ? "" : cSigla;
	}

	public String getNumero() {
		return cNumero == null ? "" : cNumero;
	}

	public String getDomicilio() {
		return cDomicilio == null ? "" : cDomicilio;
	}

	public String getCodPos() {
		return cCodPos == null ? "" : cCodPos;
	}

	public String getPoblacion() {
		return cPoblacion == null ? "" : cPoblacion;
	}

	public String getProvincia() {
		return cProvincia == null ? "" : cProvincia;
	}

	public int getTarifa() {
		return iTarifa;
	}

	public int getZona() {
		return iZona;
	}

	public int getEstab() {
		return iEstab;
	}

	public int getCanal() {
		return iCanal;
	}

	public int getFideliza() {
		return iFideliza;
	}

	public String getTipologia() {
		return cTipologia == null ? "" : cTipologia;
	}

	public int getTipoCli() {
		return iTipoCli;
	}

	public int getForPag() {
		return iForPag;
	}

	/**
	 * Only the first discount is readable here; dDtoDOS, like dFinDOS and dMaxImp, is stored
	 * without a getter.
	 */
	public float getDto() {
		return dDto;
	}

	public String getTelefono1() {
		return cTelefono1 == null ? "" : cTelefono1;
	}

	public String getTelefono2() {
		return cTelefono2 == null ? "" : cTelefono2;
	}

	public int getTipoFac() {
		return iTipoFac;
	}

	public String getCliSW() {
		return cCliSW == null ? "" : cCliSW;
	}

	public int getRegimen() {
		return iRegimen;
	}

	public int getTabNego() {
		return iTabNego;
	}

	public int getAgencia() {
		return iAgencia;
	}

	public String getSiTu() {
		return cSiTu == null ? "" : cSiTu;
	}

	public String getPromInt() {
		return cPromInt == null ? "" : cPromInt;
	}

	/**
	 * Only the delivery pair of coordinates has getters; the Fis and Pos pairs are stored but not
	 * exposed. A value of 0.0 is both the default and a real coordinate, so that value alone does
	 * not show that no position was given.
	 */
	public float getGPSLatEnt() {
		return dGPSLatEnt;
	}

	public float getGPSLonEnt() {
		return dGPSLonEnt;
	}

	public String getcMAper() {
		return cMAper == null ? "" : cMAper;
	}

	public String getcMCier() {
		return cMCier == null ? "" : cMCier;
	}

	public String getcTAper() {
		return cTAper == null ? "" : cTAper;
	}

	public String getcTCier() {
		return cTCier == null ? "" : cTCier;
	}

	public float getdCliDtoMer() {
		return dCliDtoMer;
	}

	/**
	 * The setters store the text as given with no check of the HHMM format, so a value such as
	 * "930" is kept as it is.
	 */
	public void setcMAper(String cMAper) {
		this.cMAper = cMAper;
	}

	public void setcMCier(String cMCier) {
		this.cMCier = cMCier;
	}

	public void setcTAper(String cTAper) {
		this.cTAper = cTAper;
	}

	public void setcTCier(String cTCier) {
		this.cTCier = cTCier;
	}

	/**
	 * Stored as given with no range check, so negative values or values above 100 pass through
	 * unchanged.
	 */
	public void setdCliDtoMer(float dCliDtoMer) {
		this.dCliDtoMer = dCliDtoMer;
	}
}
