/*
 * Holds one objective row, fixed at construction. The three constructors take the same ten leading
 * values and differ only in an optional last argument, a work date or a net amount. Text getters
 * return an empty string for null. A value that the chosen constructor doesn't take stays null or
 * 0, so getcFechaWork gives "" and getdObjNeto gives 0 unless the matching constructor was used.
 */
package welrozo.beans;

/**
 * An objective (OBJETIVOS) as FrmObjetivos lists it: type, article or group, target,
 * achieved and percentage; dates yyyyMMdd.
 */
public class Objetivos {

	private int iInd;
	private String cObjTipo;
	private String cObjArt;
	private int iObjPre;
	private String cObjDes;
	private float dObjObjetivo;
	private float dObjActual;
	private float dObjPor;
	private String cObjFeIni;
	private String cObjFeFin;
	/**
	 * Only the constructor whose last argument is a String sets this; with the other two it stays
	 * null and its getter returns "".
	 */
	private String cFechaWork;
	/**
	 * Only the constructor whose last argument is a float sets this; the other two leave it at 0.
	 */
	private float dObjNeto;

	public Objetivos(int iInd, String cObjTipo, String cObjArt, int iObjPre, String cObjDes, float dObjObjetivo,
			float dObjActual, float dObjPor, String cObjFeIni, String cObjFeFin) {
		this.iInd = iInd;
		this.cObjTipo = cObjTipo;
		this.cObjArt = cObjArt;
		this.iObjPre = iObjPre;
		this.cObjDes = cObjDes;
		this.dObjObjetivo = dObjObjetivo;
		this.dObjActual = dObjActual;
		this.dObjPor = dObjPor;
		this.cObjFeIni = cObjFeIni;
		this.cObjFeFin = cObjFeFin;
	}

	/**
	 * Java picks among these two overloads by the type of the eleventh argument: a String such as
	 * "20240101" selects this one, a float such as 12.5f selects the net-amount one below.
	 */
	public Objetivos(int iInd, String cObjTipo, String cObjArt, int iObjPre, String cObjDes, float dObjObjetivo,
			float dObjActual, float dObjPor, String cObjFeIni, String cObjFeFin, String cFechaWork) {
		this.iInd = iInd;
		this.cObjTipo = cObjTipo;
		this.cObjArt = cObjArt;
		this.iObjPre = iObjPre;
		this.cObjDes = cObjDes;
		this.dObjObjetivo = dObjObjetivo;
		this.dObjActual = dObjActual;
		this.dObjPor = dObjPor;
		this.cObjFeIni = cObjFeIni;
		this.cObjFeFin = cObjFeFin;
		this.cFechaWork = cFechaWork;
	}

	public Objetivos(int iInd, String cObjTipo, String cObjArt, int iObjPre, String cObjDes, float dObjObjetivo,
			float dObjActual, float dObjPor, String cObjFeIni, String cObjFeFin, float dObjNeto) {
		this.iInd = iInd;
		this.cObjTipo = cObjTipo;
		this.cObjArt = cObjArt;
		this.iObjPre = iObjPre;
		this.cObjDes = cObjDes;
		this.dObjObjetivo = dObjObjetivo;
		this.dObjActual = dObjActual;
		this.dObjPor = dObjPor;
		this.cObjFeIni = cObjFeIni;
		this.cObjFeFin = cObjFeFin;
		this.dObjNeto = dObjNeto;
	}

	public String getcObjTipo() {
		return cObjTipo == null ? "" : cObjTipo;
	}

	public String getcObjArt() {
		return cObjArt == null ? "" : cObjArt;
	}

	public float getdObjPor() {
		return dObjPor;
	}

	public int getiObjPre() {
		return iObjPre;
	}

	public String getcObjDes() {
		return cObjDes == null ? "" : cObjDes;
	}

	public float getdObjObjetivo() {
		return dObjObjetivo;
	}

	public float getdObjActual() {
		return dObjActual;
	}

	public String getcObjFeIni() {
		return cObjFeIni == null ? "" : cObjFeIni;
	}

	public String getcObjFeFin() {
		return cObjFeFin == null ? "" : cObjFeFin;
	}

	public String getcFechaWork() {
		return cFechaWork == null ? "" : cFechaWork;
	}

	public float getdObjNeto() {
		return dObjNeto;
	}
}
