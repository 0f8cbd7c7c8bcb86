/*
 * Created empty, filled through setters, then read back field by field. Every getter maps a field
 * that was never set, or was set to null, to an empty string. A notification that arrives with
 * fewer data columns therefore still reads as blanks instead of failing, and the setters store
 * values as passed, with no trimming or checks.
 */
package welrozo.beans;

/**
 * A KPI notification from the back office: KPI number, title and its data columns (tab separated).
 */
public class ObjKPI {

	private String cKPI;
	private String cNom;
	private String cDato2;
	private String cDato3;
	private String cDato4;
	private String cDato5;

	public ObjKPI() {
	}

	public String getcKPI() {
		return cKPI == null ? "" : cKPI;
	}

	public String getcNom() {
		return cNom == null ? "" : cNom;
	}

	public String getcDato2() {
		return cDato2 == null ? "" : cDato2;
	}

	public String getcDato3() {
		return cDato3 == null ? "" : cDato3;
	}

	public String getcDato4() {
		return cDato4 == null ? "" : cDato4;
	}

	public String getcDato5() {
		return cDato5 == null ? "" : cDato5;
	}

	public void setcKPI(String cKPI) {
		this.cKPI = cKPI;
	}

	public void setcNom(String cNom) {
		this.cNom = cNom;
	}

	public void setcDato2(String cDato2) {
		this.cDato2 = cDato2;
	}

	public void setcDato3(String cDato3) {
		this.cDato3 = cDato3;
	}

	public void setcDato4(String cDato4) {
		this.cDato4 = cDato4;
	}

	public void setcDato5(String cDato5) {
		this.cDato5 = cDato5;
	}
}
