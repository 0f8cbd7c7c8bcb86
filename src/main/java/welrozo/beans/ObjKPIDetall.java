/*
 * Created empty and filled through setters, then read back through getters; nothing is computed
 * here. The four text fields come back as empty strings when unset or null. The five floats
 * default to 0 when never set, so an amount that was never filled in looks the same as a real
 * zero.
 */
package welrozo.beans;

/**
 * One detail line of a KPI notification.
 */
public class ObjKPIDetall {

	private String cKPI;
	private String cRef;
	private String cCan;
	private String cMed;
	/**
	 * cCan keeps the quantity as text and dCan as a number, each with its own setter; nothing here
	 * keeps the two in step, so whoever fills the object must set both.
	 */
	private float dCan;
	private float dCanAnt;
	private float dCanAct;
	private float dCuotaMes;
	private float dVentaMes;

	public ObjKPIDetall() {
	}

	public void setcKPI(String cKPI) {
		this.cKPI = cKPI;
	}

	public void setcRef(String cRef) {
		this.cRef = cRef;
	}

	public void setcCan(String cCan) {
		this.cCan = cCan;
	}

	public void setcMed(String cMed) {
		this.cMed = cMed;
	}

	public void setdCan(float dCan) {
		this.dCan = dCan;
	}

	public void setdCanAnt(float dCanAnt) {
		this.dCanAnt = dCanAnt;
	}

	public void setdCanAct(float dCanAct) {
		this.dCanAct = dCanAct;
	}

	public void setdCuotaMes(float dCuotaMes) {
		this.dCuotaMes = dCuotaMes;
	}

	public void setdVentaMes(float dVentaMes) {
		this.dVentaMes = dVentaMes;
	}

	public String getcKPI() {
		return cKPI == null ? "" : cKPI;
	}

	public String getcRef() {
		return cRef == null ? "" : cRef;
	}

	public String getcCan() {
		return cCan == null ? "" : cCan;
	}

	public String getcMed() {
		return cMed == null ? "" : cMed;
	}

	public float getdCan() {
		return dCan;
	}

	public float getdCanAnt() {
		return dCanAnt;
	}

	public float getdCanAct() {
		return dCanAct;
	}

	public float getdCuotaMes() {
		return dCuotaMes;
	}

	public float getdVentaMes() {
		return dVentaMes;
	}
}
