/*
 * Renders Objetivos beans in item_objetivos rows: the description, the target and achieved amounts
 * with 0 decimals, and the percentage with 2 decimals followed by "%". All of these go through
 * MdShared.fFormataVer, with 0 or 2 as its second argument. Besides rendering, the adapter has one
 * getter per other bean field (type, article code, presentation, dates, net). These let a screen
 * read the data of a tapped row through the adapter without holding the list itself. The list is
 * kept by reference, so external changes show after a refresh.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.MdShared;
import welrozo.beans.Objetivos;

/**
 * Objetivos del agente: descripcion, objetivo, conseguido y porcentaje de cada uno.
 */
public class ObjetivosAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Objetivos> items;

	public ObjetivosAdapter(Activity activity, ArrayList<Objetivos> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not identify an objective once the list changes.
		return position;
	}

	/**
	 * Each getter reads the bean at the given position straight from the list. A position outside
	 * 0..getCount()-1 throws IndexOutOfBoundsException, as ArrayList.get does.
	 */
	public String getcTipo(int position) {
		return items.get(position).getcObjTipo();
	}

	public String getcCodigo(int position) {
		return items.get(position).getcObjArt();
	}

	public int getiPre(int position) {
		return items.get(position).getiObjPre();
	}

	public String getcDesArt(int position) {
		return items.get(position).getcObjDes();
	}

	public float getdObjetivo(int position) {
		return items.get(position).getdObjObjetivo();
	}

	public float getdConseguido(int position) {
		return items.get(position).getdObjActual();
	}

	public float getdPorcentaje(int position) {
		return items.get(position).getdObjPor();
	}

	public String getcFeIni(int position) {
		return items.get(position).getcObjFeIni();
	}

	public String getcFeFin(int position) {
		return items.get(position).getcObjFeFin();
	}

	public String getcFeWork(int position) {
		return items.get(position).getcFechaWork();
	}

	public float getdNeto(int position) {
		return items.get(position).getdObjNeto();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_objetivos, null);
		// The description is trimmed and must not be null. The three numbers below are formatted
		// fresh for each bind, so a recycled row never keeps old values.
		Objetivos oObj = items.get(position);
		((TextView) vi.findViewById(R.id.tvDes)).setText(oObj.getcObjDes().trim());
		((TextView) vi.findViewById(R.id.tvObjetivo)).setText("Objetivo: " + MdShared.fFormataVer(oObj.getdObjObjetivo(), 0));
		((TextView) vi.findViewById(R.id.tvConseguido)).setText("Conseguido: " + MdShared.fFormataVer(oObj.getdObjActual(), 0));
		((TextView) vi.findViewById(R.id.tvPorcentaje)).setText(MdShared.fFormataVer(oObj.getdObjPor(), 2) + "%");
		return vi;
	}
}
