package welrozo.beans;

/**
 * A line of the day's expenses and incidents (IncDay): incidence code, text, sign, amount
 * paid and cash part, date, time and agent.
 */
public class IncDay {

	private int iOrd;
	private int iInci;
	private String cDes;
	private String cSigno;
	private float dPagado;
	private float dEfec;
	private String cFecha;
	private String cHora;
	private int iAge;

	public IncDay(int iOrd, int iInci, String cDes, String cSigno, float dPagado, float dEfec, String cFecha,
			String cHora, int iAge) {
		this.iOrd = iOrd;
		this.iInci = iInci;
		this.cDes = cDes;
		this.cSigno = cSigno;
		this.dPagado = dPagado;
		this.dEfec = dEfec;
		this.cFecha = cFecha;
		this.cHora = cHora;
		this.iAge = iAge;
	}

	public int getiInci() {
		return iInci;
	}

	public String getcDes() {
		return cDes == null ? "" : cDes;
	}

	public float getdPagado() {
		return dPagado;
	}

	public float getdEfec() {
		return dEfec;
	}

	public int getiOrd() {
		return iOrd;
	}

	public String getcFecha() {
		return cFecha == null ? "" : cFecha;
	}

	public String getcHora() {
		return cHora == null ? "" : cHora;
	}

	public String getcSigno() {
		return cSigno == null ? "" : cSigno;
	}
}
