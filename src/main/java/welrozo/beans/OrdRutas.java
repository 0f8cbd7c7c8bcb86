/*
 * Created empty by the no-argument constructor, filled by one setter per field, then read back by
 * getters for the route list. Every text getter turns null into an empty string, so a stop whose
 * names, address or flags were never set shows blanks. The int fields default to 0.
 */
package welrozo.beans;

/**
 * One stop of a route (ORDRUT) as the route list shows it. cSWVis holds the visit flags:
 * document, collection, incidence, pending collection, imported order ("1" = yes).
 */
public class OrdRutas {

	private int iInd;
	private int iCodRuta;
	private int iOrd;
	private String cCli;
	private int iDE;
	private String cNomF;
	private String cNomC;
	private String cDias;
	private String cFreq;
	private String cDiaSem;
	private String cTurno;
	/**
	 * The flags are read by position in the order given above, so character 0 is the document flag
	 * and character 4 the imported-order flag. getcSWVis returns "" when this is unset, so a
	 * caller that indexes into it must check the length first.
	 */
	private String cSWVis;
	private String cNomInc;
	private String cDir;
	private String cPob;

	public OrdRutas() {
	}

	public int getiInd() {
		return iInd;
	}

	public int getiCodRuta() {
		return iCodRuta;
	}

	public int getiOrd() {
		return iOrd;
	}

	public String getcCli() {
		return cCli == null ? "" : cCli;
	}

	public int getiDE() {
		return iDE;
	}

	public String getcNomF() {
		return cNomF == null ? "" : cNomF;
	}

	public String getcNomC() {
		return cNomC == null ? "" : cNomC;
	}

	public String getcDias() {
		return cDias == null ? "" : cDias;
	}

	public String getcFreq() {
		return cFreq == null ? "" : cFreq;
	}

	public String getcDiaSem() {
		return cDiaSem == null ? "" : cDiaSem;
	}

	public String getcSWVis() {
		return cSWVis == null ? "" : cSWVis;
	}

	public String getcNomInc() {
		return cNomInc == null ? "" : cNomInc;
	}

	public String getcDir() {
		return cDir == null ? "" : cDir;
	}

	public String getcPob() {
		return cPob == null ? "" : cPob;
	}

	/**
	 * Setters store each value as passed, null included; the mapping of null to an empty string
	 * happens only when a value is read.
	 */
	public void setiInd(int iInd) {
		this.iInd = iInd;
	}

	public void setiCodRuta(int iCodRuta) {
		this.iCodRuta = iCodRuta;
	}

	public void setiOrd(int iOrd) {
		this.iOrd = iOrd;
	}

	public void setcCli(String cCli) {
		this.cCli = cCli;
	}

	public void setiDE(int iDE) {
		this.iDE = iDE;
	}

	public void setcNomF(String cNomF) {
		this.cNomF = cNomF;
	}

	public void setcNomC(String cNomC) {
		this.cNomC = cNomC;
	}

	public void setcDias(String cDias) {
		this.cDias = cDias;
	}

	public void setcFreq(String cFreq) {
		this.cFreq = cFreq;
	}

	public void setcDiaSem(String cDiaSem) {
		this.cDiaSem = cDiaSem;
	}

	public void setcTurno(String cTurno) {
		this.cTurno = cTurno;
	}

	public void setcSWVis(String cSWVis) {
		this.cSWVis = cSWVis;
	}

	public void setcNomInc(String cNomInc) {
		this.cNomInc = cNomInc;
	}

	public void setcDir(String cDir) {
		this.cDir = cDir;
	}

	public void setcPob(String cPob) {
		this.cPob = cPob;
	}
}
