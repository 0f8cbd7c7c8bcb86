/*
 * Holds one notification row, fixed at construction, and its getters turn null strings into "".
 * Several values are stored without a getter: iInd, cCliente, iDE, the two dates, cMatado and
 * lCabecera. A section header and a notification share this one type and differ only in iTipoLin.
 */
package welrozo.beans;

import java.io.Serializable;

/**
 * A notification row from the back office (WSNotificaciones): opportunities (OP), notes (NT)
 * and denials (DN). iTipoLin 1 is a section header, 2 a notification.
 */
public class EEOportunidades implements Serializable {

	private static final long serialVersionUID = 1L;

	private int iInd;
	private String cTipo;
	private int iID;
	private String cCliente;
	private int iDE;
	private String cArticulo;
	private int iPress;
	private int iLotProm;
	private String cAgru;
	private String cDesdeFecha;
	private String cHastaFecha;
	private String cPermiteAnu;
	private String cMatado;
	private String cMess;
	/**
	 * Any int is accepted, because the class does not check the value against the header and
	 * notification codes.
	 */
	private int iTipoLin;
	/**
	 * Set only by the constructor and never changed, so changing whether a row is visible means
	 * building a new instance.
	 */
	private boolean lVisible;
	private boolean lCabecera;

	public EEOportunidades(int iInd, String cTipo, int iID, String cCliente, int iDE, String cArticulo, int iPress,
			int iLotProm, String cAgru, String cDesdeFecha, String cHastaFecha, String cPermiteAnu,
			String cMatado, String cMess, int iTipoLin, boolean lVisible, boolean lCabecera) {
		this.iInd = iInd;
		this.cTipo = cTipo;
		this.iID = iID;
		this.cCliente = cCliente;
		this.iDE = iDE;
		this.cArticulo = cArticulo;
		this.iPress = iPress;
		this.iLotProm = iLotProm;
		this.cAgru = cAgru;
		this.cDesdeFecha = cDesdeFecha;
		this.cHastaFecha = cHastaFecha;
		this.cPermiteAnu = cPermiteAnu;
		this.cMatado = cMatado;
		this.cMess = cMess;
		this.iTipoLin = iTipoLin;
		this.lVisible = lVisible;
		this.lCabecera = lCabecera;
	}

	/**
	 * Because null is returned as "", a call such as getcTipo().equals("OP") cannot throw on a
	 * missing type.
	 */
	public String getcTipo() {
		return cTipo == null ? "" : cTipo;
	}

	public int getiID() {
		return iID;
	}

	public String getcArticulo() {
		return cArticulo == null ? "" : cArticulo;
	}

	public int getiPress() {
		return iPress;
	}

	public int getiLotProm() {
		return iLotProm;
	}

	public String getcAgru() {
		return cAgru == null ? "" : cAgru;
	}

	/**
	 * Returned as the raw text that was received, or "" when null; nothing here turns it into a
	 * boolean.
	 */
	public String getcPermiteAnu() {
		return cPermiteAnu == null ? "" : cPermiteAnu;
	}

	public String getcMess() {
		return cMess == null ? "" : cMess;
	}

	public int getiTipoLin() {
		return iTipoLin;
	}

	public boolean islVisible() {
		return lVisible;
	}
}
