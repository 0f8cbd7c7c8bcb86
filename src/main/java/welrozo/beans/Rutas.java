package welrozo.beans;

import java.util.ArrayList;

/**
 * A route of RUTAS with the stops the route list shows under it.
 */
public class Rutas {

	private int iCod;
	private int iOrd;
	private String cNom;
	private ArrayList<OrdRutas> arrOrdRuta;

	public Rutas() {
	}

	public int getCod() {
		return iCod;
	}

	public String getNom() {
		return cNom == null ? "" : cNom;
	}

	public ArrayList<OrdRutas> getArrOrdRuta() {
		return arrOrdRuta;
	}

	public void setCod(int iCod) {
		this.iCod = iCod;
	}

	public void setOrd(int iOrd) {
		this.iOrd = iOrd;
	}

	public void setNom(String cNom) {
		this.cNom = cNom;
	}

	public void setArrOrdRuta(ArrayList<OrdRutas> arrOrdRuta) {
		this.arrOrdRuta = arrOrdRuta;
	}
}
