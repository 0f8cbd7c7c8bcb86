/*
 * Carries one row of a client's sales-and-gifts report, built by one of four constructors that
 * each fill a different subset of fields. Every field the chosen constructor skips keeps Java's
 * default: 0.0f for floats and null for strings. The string getters turn null into an empty string
 * and the float getters return the raw value, so a reader cannot tell an unset amount from a real
 * zero. Nothing is computed here; totals and moving-month figures arrive already calculated. The
 * four constructors take 8, 6, 26 and 53 parameters, so overload resolution never confuses them.
 */
package welrozo.beans;

/**
 * A client's sales and promotional gifts by month, this year against last year (FrmInfoVenCli).
 * V = sales, PI = internal promotions, PE = external promotions; "Ant" = last year, MM = the
 * moving month. A summary row holds one month (or the totals) in Ventas..PromExtAnt; a gifts
 * breakdown row holds one promotion key (cKEy, cNom) and one month.
 */
public class InfoCli {

	/**
	 * Row identifier supplied by every constructor; it is the only field that all four set.
	 */
	private int iID;
	/**
	 * The promotion key and name are set only by the two gifts constructors. On sales and summary
	 * rows they stay null, and their getters report an empty string.
	 */
	private String cKEy;
	private String cNom;
	/**
	 * Month label, set only by the two per-month constructors. The month-by-month constructors
	 * leave it null, so getcMES returns an empty string for those rows.
	 */
	private String cMES;
	/**
	 * Summary amounts. The gifts breakdown constructor fills only PromEx and PromExtAnt, leaving
	 * the sales and internal-promotion pairs at 0.
	 */
	private float VentasAnt;
	private float Ventas;
	private float PromInt;
	private float PromIntAnt;
	private float PromEx;
	/**
	 * Spelled PromExtAnt while its this-year partner is PromEx; the getter keeps the same
	 * spelling, getPromExtAnt.
	 */
	private float PromExtAnt;
	/**
	 * This year's sales per month, January to December, filled only by the 26-argument
	 * constructor.
	 */
	private float dVEnero;
	private float dVFebrero;
	private float dVMarzo;
	private float dVAbril;
	private float dVMayo;
	private float dVJunio;
	private float dVJulio;
	private float dVAgosto;
	private float dVSeptiembre;
	private float dVOctubre;
	private float dVNoviembre;
	private float dVDiciembre;
	/**
	 * Last year's sales per month, in the same January-to-December order as the block above.
	 */
	private float dAntVEnero;
	private float dAntVFebrero;
	private float dAntVMarzo;
	private float dAntVAbril;
	private float dAntVMayo;
	private float dAntVJunio;
	private float dAntVJulio;
	private float dAntVAgosto;
	private float dAntVSeptiembre;
	private float dAntVOctubre;
	private float dAntVNoviembre;
	private float dAntVDiciembre;
	/**
	 * Moving-month figure for last year's sales. There is no this-year counterpart field, so the
	 * month-by-month sales row carries 25 amounts rather than 26.
	 */
	private float dAntVMM;
	/**
	 * This year's internal promotion gifts per month. These fields and the three blocks below are
	 * filled only by the 53-argument gifts constructor.
	 */
	private float dPIEnero;
	private float dPIFebrero;
	private float dPIMarzo;
	private float dPIAbril;
	private float dPIMayo;
	private float dPIJunio;
	private float dPIJulio;
	private float dPIAgosto;
	private float dPISeptiembre;
	private float dPIOctubre;
	private float dPINoviembre;
	private float dPIDiciembre;
	/**
	 * Last year's internal promotion gifts per month, followed by their moving-month figure.
	 */
	private float dAntPIEnero;
	private float dAntPIFebrero;
	private float dAntPIMarzo;
	private float dAntPIAbril;
	private float dAntPIMayo;
	private float dAntPIJunio;
	private float dAntPIJulio;
	private float dAntPIAgosto;
	private float dAntPISeptiembre;
	private float dAntPIOctubre;
	private float dAntPINoviembre;
	private float dAntPIDiciembre;
	private float dAntPIMM;
	/**
	 * This year's external promotion gifts per month, laid out like the internal blocks.
	 */
	private float dPEEnero;
	private float dPEFebrero;
	private float dPEMarzo;
	private float dPEAbril;
	private float dPEMayo;
	private float dPEJunio;
	private float dPEJulio;
	private float dPEAgosto;
	private float dPESeptiembre;
	private float dPEOctubre;
	private float dPENoviembre;
	private float dPEDiciembre;
	private float dAntPEEnero;
	private float dAntPEFebrero;
	private float dAntPEMarzo;
	private float dAntPEAbril;
	private float dAntPEMayo;
	private float dAntPEJunio;
	private float dAntPEJulio;
	private float dAntPEAgosto;
	private float dAntPESeptiembre;
	private float dAntPEOctubre;
	private float dAntPENoviembre;
	private float dAntPEDiciembre;
	/**
	 * Last field of the external block. Together with dAntPIMM it gives the gifts row two
	 * moving-month values, one per promotion kind, both for last year only.
	 */
	private float dAntPEMM;

	/** Summary row of one month: last year's and this year's sales, then this year/last year of each promotion. */
	public InfoCli(int iID, String cMES, float VentasAnt, float Ventas, float PromInt, float PromIntAnt,
			float PromEx, float PromExtAnt) {
		// Parameters arrive as VentasAnt, Ventas but as PromInt, PromIntAnt and PromEx,
		// PromExtAnt. All six are floats, so passing the sales pair in the promotions' order
		// compiles and swaps this year with last year.
		this.iID = iID;
		this.cMES = cMES;
		this.VentasAnt = VentasAnt;
		this.Ventas = Ventas;
		this.PromInt = PromInt;
		this.PromIntAnt = PromIntAnt;
		this.PromEx = PromEx;
		this.PromExtAnt = PromExtAnt;
	}

	/** Gifts breakdown row of one promotion key and month. */
	public InfoCli(int iID, String cKEy, String cNom, String cMES, float PromEx, float PromExtAnt) {
		// Only the external promotion pair is stored here, so calling getVentas or getPromInt on
		// this row returns 0.0f rather than an error.
		this.iID = iID;
		this.cKEy = cKEy;
		this.cNom = cNom;
		this.cMES = cMES;
		this.PromEx = PromEx;
		this.PromExtAnt = PromExtAnt;
	}

	/** A month-by-month sales row (tmpVentas of WSVentasRegalos). */
	public InfoCli(int iID,
			float dVEnero, float dVFebrero, float dVMarzo, float dVAbril, float dVMayo, float dVJunio, float dVJulio, float dVAgosto, float dVSeptiembre, float dVOctubre, float dVNoviembre, float dVDiciembre, float dAntVEnero, float dAntVFebrero, float dAntVMarzo, float dAntVAbril, float dAntVMayo, float dAntVJunio, float dAntVJulio, float dAntVAgosto, float dAntVSeptiembre, float dAntVOctubre, float dAntVNoviembre, float dAntVDiciembre, float dAntVMM) {
		// The 25 floats map to fields in declaration order: twelve this-year months, twelve
		// last-year months, then the last-year moving month. For example, the 13th float becomes
		// dAntVEnero.
		this.iID = iID;
		this.dVEnero = dVEnero;
		this.dVFebrero = dVFebrero;
		this.dVMarzo = dVMarzo;
		this.dVAbril = dVAbril;
		this.dVMayo = dVMayo;
		this.dVJunio = dVJunio;
		this.dVJulio = dVJulio;
		this.dVAgosto = dVAgosto;
		this.dVSeptiembre = dVSeptiembre;
		this.dVOctubre = dVOctubre;
		this.dVNoviembre = dVNoviembre;
		this.dVDiciembre = dVDiciembre;
		this.dAntVEnero = dAntVEnero;
		this.dAntVFebrero = dAntVFebrero;
		this.dAntVMarzo = dAntVMarzo;
		this.dAntVAbril = dAntVAbril;
		this.dAntVMayo = dAntVMayo;
		this.dAntVJunio = dAntVJunio;
		this.dAntVJulio = dAntVJulio;
		this.dAntVAgosto = dAntVAgosto;
		this.dAntVSeptiembre = dAntVSeptiembre;
		this.dAntVOctubre = dAntVOctubre;
		this.dAntVNoviembre = dAntVNoviembre;
		this.dAntVDiciembre = dAntVDiciembre;
		this.dAntVMM = dAntVMM;
	}

	/** A month-by-month gifts row of one promotion key (tmpRegalos of WSVentasRegalos). */
	public InfoCli(int iID, String cKEy, String cNom,
			float dPIEnero, float dPIFebrero, float dPIMarzo, float dPIAbril, float dPIMayo, float dPIJunio, float dPIJulio, float dPIAgosto, float dPISeptiembre, float dPIOctubre, float dPINoviembre, float dPIDiciembre, float dAntPIEnero, float dAntPIFebrero, float dAntPIMarzo, float dAntPIAbril, float dAntPIMayo, float dAntPIJunio, float dAntPIJulio, float dAntPIAgosto, float dAntPISeptiembre, float dAntPIOctubre, float dAntPINoviembre, float dAntPIDiciembre, float dAntPIMM, float dPEEnero, float dPEFebrero, float dPEMarzo, float dPEAbril, float dPEMayo, float dPEJunio, float dPEJulio, float dPEAgosto, float dPESeptiembre, float dPEOctubre, float dPENoviembre, float dPEDiciembre, float dAntPEEnero, float dAntPEFebrero, float dAntPEMarzo, float dAntPEAbril, float dAntPEMayo, float dAntPEJunio, float dAntPEJulio, float dAntPEAgosto, float dAntPESeptiembre, float dAntPEOctubre, float dAntPENoviembre, float dAntPEDiciembre, float dAntPEMM) {
		// The 50 floats come as twelve internal months for this year, twelve for last year and
		// dAntPIMM, then the same 25 for external promotions. So the 26th float becomes dPEEnero
		// and the 50th becomes dAntPEMM.
		this.iID = iID;
		this.cKEy = cKEy;
		this.cNom = cNom;
		this.dPIEnero = dPIEnero;
		this.dPIFebrero = dPIFebrero;
		this.dPIMarzo = dPIMarzo;
		this.dPIAbril = dPIAbril;
		this.dPIMayo = dPIMayo;
		this.dPIJunio = dPIJunio;
		this.dPIJulio = dPIJulio;
		this.dPIAgosto = dPIAgosto;
		this.dPISeptiembre = dPISeptiembre;
		this.dPIOctubre = dPIOctubre;
		this.dPINoviembre = dPINoviembre;
		this.dPIDiciembre = dPIDiciembre;
		this.dAntPIEnero = dAntPIEnero;
		this.dAntPIFebrero = dAntPIFebrero;
		this.dAntPIMarzo = dAntPIMarzo;
		this.dAntPIAbril = dAntPIAbril;
		this.dAntPIMayo = dAntPIMayo;
		this.dAntPIJunio = dAntPIJunio;
		this.dAntPIJulio = dAntPIJulio;
		this.dAntPIAgosto = dAntPIAgosto;
		this.dAntPISeptiembre = dAntPISeptiembre;
		this.dAntPIOctubre = dAntPIOctubre;
		this.dAntPINoviembre = dAntPINoviembre;
		this.dAntPIDiciembre = dAntPIDiciembre;
		this.dAntPIMM = dAntPIMM;
		this.dPEEnero = dPEEnero;
		this.dPEFebrero = dPEFebrero;
		this.dPEMarzo = dPEMarzo;
		this.dPEAbril = dPEAbril;
		this.dPEMayo = dPEMayo;
		this.dPEJunio = dPEJunio;
		this.dPEJulio = dPEJulio;
		this.dPEAgosto = dPEAgosto;
		this.dPESeptiembre = dPESeptiembre;
		this.dPEOctubre = dPEOctubre;
		this.dPENoviembre = dPENoviembre;
		this.dPEDiciembre = dPEDiciembre;
		this.dAntPEEnero = dAntPEEnero;
		this.dAntPEFebrero = dAntPEFebrero;
		this.dAntPEMarzo = dAntPEMarzo;
		this.dAntPEAbril = dAntPEAbril;
		this.dAntPEMayo = dAntPEMayo;
		this.dAntPEJunio = dAntPEJunio;
		this.dAntPEJulio = dAntPEJulio;
		this.dAntPEAgosto = dAntPEAgosto;
		this.dAntPESeptiembre = dAntPESeptiembre;
		this.dAntPEOctubre = dAntPEOctubre;
		this.dAntPENoviembre = dAntPENoviembre;
		this.dAntPEDiciembre = dAntPEDiciembre;
		this.dAntPEMM = dAntPEMM;
	}

	public int getiID() {
		return iID;
	}

	/**
	 * Returns an empty string when the key was never set, which is the case for every summary and
	 * month-by-month sales row.
	 */
	public String getcKEy() {
		return cKEy == null ? "" : cKEy;
	}

	public String getcNom() {
		return cNom == null ? "" : cNom;
	}

	/**
	 * Empty for rows from the two month-by-month constructors, which take no month label.
	 */
	public String getcMES() {
		return cMES == null ? "" : cMES;
	}

	/**
	 * 0.0f unless the summary constructor built this row.
	 */
	public float getVentas() {
		return Ventas;
	}

	public float getVentasAnt() {
		return VentasAnt;
	}

	public float getPromInt() {
		return PromInt;
	}

	public float getPromIntAnt() {
		return PromIntAnt;
	}

	/**
	 * Set by both per-month constructors, so it is the one promotion amount that a gifts breakdown
	 * row and a summary row share.
	 */
	public float getPromEx() {
		return PromEx;
	}

	public float getPromExtAnt() {
		return PromExtAnt;
	}

	/**
	 * 0.0f on every row not built by the sales month-by-month constructor.
	 */
	public float getdVEnero() {
		return dVEnero;
	}

	public float getdVFebrero() {
		return dVFebrero;
	}

	public float getdVMarzo() {
		return dVMarzo;
	}

	public float getdVAbril() {
		return dVAbril;
	}

	public float getdVMayo() {
		return dVMayo;
	}

	public float getdVJunio() {
		return dVJunio;
	}

	public float getdVJulio() {
		return dVJulio;
	}

	public float getdVAgosto() {
		return dVAgosto;
	}

	public float getdVSeptiembre() {
		return dVSeptiembre;
	}

	public float getdVOctubre() {
		return dVOctubre;
	}

	public float getdVNoviembre() {
		return dVNoviembre;
	}

	public float getdVDiciembre() {
		return dVDiciembre;
	}

	public float getdAntVEnero() {
		return dAntVEnero;
	}

	public float getdAntVFebrero() {
		return dAntVFebrero;
	}

	public float getdAntVMarzo() {
		return dAntVMarzo;
	}

	public float getdAntVAbril() {
		return dAntVAbril;
	}

	public float getdAntVMayo() {
		return dAntVMayo;
	}

	public float getdAntVJunio() {
		return dAntVJunio;
	}

	public float getdAntVJulio() {
		return dAntVJulio;
	}

	public float getdAntVAgosto() {
		return dAntVAgosto;
	}

	public float getdAntVSeptiembre() {
		return dAntVSeptiembre;
	}

	public float getdAntVOctubre() {
		return dAntVOctubre;
	}

	public float getdAntVNoviembre() {
		return dAntVNoviembre;
	}

	public float getdAntVDiciembre() {
		return dAntVDiciembre;
	}

	/**
	 * Returns last year's moving month only. There is no getter for a this-year sales moving month
	 * because no such field exists.
	 */
	public float getdAntVMM() {
		return dAntVMM;
	}

	/**
	 * The getters from here down read the gifts month-by-month fields and return 0.0f on any other
	 * kind of row.
	 */
	public float getdPIEnero() {
		return dPIEnero;
	}

	public float getdPIFebrero() {
		return dPIFebrero;
	}

	public float getdPIMarzo() {
		return dPIMarzo;
	}

	public float getdPIAbril() {
		return dPIAbril;
	}

	public float getdPIMayo() {
		return dPIMayo;
	}

	public float getdPIJunio() {
		return dPIJunio;
	}

	public float getdPIJulio() {
		return dPIJulio;
	}

	public float getdPIAgosto() {
		return dPIAgosto;
	}

	public float getdPISeptiembre() {
		return dPISeptiembre;
	}

	public float getdPIOctubre() {
		return dPIOctubre;
	}

	public float getdPINoviembre() {
		return dPINoviembre;
	}

	public float getdPIDiciembre() {
		return dPIDiciembre;
	}

	public float getdAntPIEnero() {
		return dAntPIEnero;
	}

	public float getdAntPIFebrero() {
		return dAntPIFebrero;
	}

	public float getdAntPIMarzo() {
		return dAntPIMarzo;
	}

	public float getdAntPIAbril() {
		return dAntPIAbril;
	}

	public float getdAntPIMayo() {
		return dAntPIMayo;
	}

	public float getdAntPIJunio() {
		return dAntPIJunio;
	}

	public float getdAntPIJulio() {
		return dAntPIJulio;
	}

	public float getdAntPIAgosto() {
		return dAntPIAgosto;
	}

	public float getdAntPISeptiembre() {
		return dAntPISeptiembre;
	}

	public float getdAntPIOctubre() {
		return dAntPIOctubre;
	}

	public float getdAntPINoviembre() {
		return dAntPINoviembre;
	}

	public float getdAntPIDiciembre() {
		return dAntPIDiciembre;
	}

	public float getdAntPIMM() {
		return dAntPIMM;
	}

	public float getdPEEnero() {
		return dPEEnero;
	}

	public float getdPEFebrero() {
		return dPEFebrero;
	}

	public float getdPEMarzo() {
		return dPEMarzo;
	}

	public float getdPEAbril() {
		return dPEAbril;
	}

	public float getdPEMayo() {
		return dPEMayo;
	}

	public float getdPEJunio() {
		return dPEJunio;
	}

	public float getdPEJulio() {
		return dPEJulio;
	}

	public float getdPEAgosto() {
		return dPEAgosto;
	}

	public float getdPESeptiembre() {
		return dPESeptiembre;
	}

	public float getdPEOctubre() {
		return dPEOctubre;
	}

	public float getdPENoviembre() {
		return dPENoviembre;
	}

	public float getdPEDiciembre() {
		return dPEDiciembre;
	}

	public float getdAntPEEnero() {
		return dAntPEEnero;
	}

	public float getdAntPEFebrero() {
		return dAntPEFebrero;
	}

	public float getdAntPEMarzo() {
		return dAntPEMarzo;
	}

	public float getdAntPEAbril() {
		return dAntPEAbril;
	}

	public float getdAntPEMayo() {
		return dAntPEMayo;
	}

	public float getdAntPEJunio() {
		return dAntPEJunio;
	}

	public float getdAntPEJulio() {
		return dAntPEJulio;
	}

	public float getdAntPEAgosto() {
		return dAntPEAgosto;
	}

	public float getdAntPESeptiembre() {
		return dAntPESeptiembre;
	}

	public float getdAntPEOctubre() {
		return dAntPEOctubre;
	}

	public float getdAntPENoviembre() {
		return dAntPENoviembre;
	}

	public float getdAntPEDiciembre() {
		return dAntPEDiciembre;
	}

	/**
	 * Last year's external moving month, the final value of the 53-argument constructor.
	 */
	public float getdAntPEMM() {
		return dAntPEMM;
	}
}
