package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorLotProm;
import welrozo.beans.EEOportunidades;

/**
 * Nombre del programa: NotificacionesAdapter.java.<br/>
 *
 * <p>Adapter utilizado para mostrar las oportunidades de venta, definidas en la empresa.</p>
 *
 *
 */
public class NotificacionesAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<EEOportunidades> items;
	/**
	 * These fields are public so a touch listener can store the last touch point; both getters
	 * return them.
	 */
	public float lastTouchedX;
	public float lastTouchedY;
	private SQLiteDatabase db;

	/**
	 * Constructor de la clase. Crea un NotificacionesAdapter, que muestra un listado de notificaciones.
	 *
	 * @param activity {@link Activity} que hace la llamada al adaptador.
	 * @param items {@link java.util.ArrayList} con todas las notificaciones
	 * @param db {@link SQLiteDatabase} base de datos.
	 */
	public NotificacionesAdapter(Activity activity,
			ArrayList<EEOportunidades> items, SQLiteDatabase db) {
		this.activity = activity;
		this.items = items;
		this.db = db;
	}

	@Override
	public int getItemViewType(int position) {
		int iPermite = 0;
		if (items.get(position).getcPermiteAnu().trim().equals("0"))
			iPermite = 0;
		else
			iPermite = 2;
		return iPermite;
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
		// The id is the item's own iID, not its position.
		return items.get(position).getiID();
	}

	/**
	 * Funcion que devuelve la posicion x del item en la que se realizo la
	 * pulsacion
	 *
	 * @param position posicion del item pulsado
	 * @return devuelve la posicion x del item en la que se realizo la pulsacion
	 */
	public float getlastTouchedX(int position) {
		return lastTouchedX;
	}

	/**
	 * Funcion que devuelve la posicion y del item en la que se realizo la
	 * pulsacion
	 *
	 * @param position posicion del item pulsado
	 * @return devuelve la posicion y del item en la que se realizo la pulsacion
	 */
	public float getlastTouchedY(int position) {
		return lastTouchedY;
	}

	/**
	 * Funcion que devuelve el codigo del articulo del item
	 *
	 * @param position posicion del item
	 * @return {@link String} el codigo del articulo del item
	 */
	public String getCodigoArt(int position) {
		return items.get(position).getcArticulo();
	}

	/**
	 * Funcion que devuelve la presentacion del articulo
	 *
	 * @param position posicion del articulo
	 * @return devuelve la presentacion del articulo
	 */
	public int getPresArt(int position) {
		return items.get(position).getiPress();
	}

	/**
	 * Funcion que devuelve la agrupacion promocional de la oportunidad
	 *
	 * @param position posicion del articulo
	 * @return devuelve la agrupacion promocional de la oportunidad
	 */
	public String getcAgru(int position) {
		return items.get(position).getcAgru();
	}

	/**
	 * Funcion que devuelve el lote promocional de la oportunidad
	 *
	 * @param position posicion del articulo
	 * @return el lote promocional de la oportunidad
	 */
	public int getiLotProm(int position) {
		return items.get(position).getiLotProm();
	}

	/**
	 * Muestra el contenido de cada elemento del adaptador
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		EEOportunidades item = items.get(position);
		if (convertView == null) { //Crear layout
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_notificaciones, null);
		}
		// Recuperar referencias visuales
		TextView tvNom = (TextView) vi.findViewById(R.id.tvDescripcion);
		TextView tvTexto = (TextView) vi.findViewById(R.id.tvTexto);
		LinearLayout linFondo = (LinearLayout) vi.findViewById(R.id.fondo1);
		LinearLayout layout = (LinearLayout) vi.findViewById(R.id.princ);
		// Diseño dependiendo del tipo de objeto
		if (item.getiTipoLin() == 1) { // Cabeceras
			// Poner fondo en funcion de su tipo
			if (item.getcTipo().trim().equals("OP"))
				linFondo.setBackgroundResource(R.drawable.efecto_redondeo_naranja);
			else if (item.getcTipo().trim().equals("NT"))
				linFondo.setBackgroundResource(R.drawable.efecto_redondeo_azul);
			else if (item.getcTipo().trim().equals("DN"))
				linFondo.setBackgroundResource(R.drawable.efecto_redondeo_rojo);
			tvTexto.setVisibility(View.GONE);
			tvNom.setVisibility(View.VISIBLE);
			tvNom.setGravity(Gravity.CENTER);
			tvNom.setTypeface(tvNom.getTypeface(), Typeface.BOLD);
			tvNom.setText(item.getcMess().trim());
			linFondo.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			linFondo.setGravity(Gravity.CENTER);
		} else { // Resto de tipos
			tvTexto.setVisibility(View.VISIBLE);
			linFondo.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			tvNom.setGravity(Gravity.LEFT);
			linFondo.setGravity(Gravity.LEFT);
			if (item.getcTipo().trim().equals("OP")) { // Objetos de tipo
				// oportunidad
				tvNom.setVisibility(View.VISIBLE);
				linFondo.setBackgroundResource(R.drawable.efecto_redondeo_narajaclaro);
				// Si la oportunidad es de articulo
				if (!item.getcArticulo().trim().equals("")) {
					GestorArt gesArt = new GestorArt(db);
					String cDes = gesArt.leeDescripcion(item.getcArticulo(),
							item.getiPress());
					tvNom.setText(item.getcArticulo().trim() + "\n" + cDes);
				} else if (!item.getcAgru().trim().equals("")) {
					// Si es de agrupacion promocional
					String cDes = AgruProm(item.getcAgru());
					tvNom.setText(item.getcAgru().trim() + "\n" + cDes);
				} else if (item.getiLotProm() != 0) {
					// Si es de lote promocional
					GestorLotProm gesLP = new GestorLotProm(db);
					String cDes = gesLP.DescripcionLote(item.getiLotProm());
					// The lote number is shown above its description.
					tvNom.setText(item.getiLotProm() + "\n" + cDes);
				} else {
					tvNom.setText("");
				}
				tvNom.setTypeface(tvNom.getTypeface(), Typeface.ITALIC);
				// texto de la notificacion
				tvTexto.setTypeface(tvTexto.getTypeface(), Typeface.BOLD);
				tvTexto.setText(item.getcMess().trim());
			}
			// Notes hide the title and show the message without trimming it.
			if (item.getcTipo().trim().equals("NT")) { // Objetos de tipo
				// nota
				tvNom.setVisibility(View.GONE);
				linFondo.setBackgroundResource(R.drawable.efecto_redondeo_azulclaro);
				// titulo de la notificacion
				tvNom.setText("");
				// texto de la notificacion
				tvTexto.setText(item.getcMess());
			}
			if (item.getcTipo().trim().equals("DN")) { //Objetos de tipo denegacion
				// del cliente
				tvNom.setVisibility(View.VISIBLE);
				linFondo.setBackgroundResource(R.drawable.efecto_redondeo_rojoclaro);
				// Si la denegacion es de articulo
				if (!item.getcArticulo().trim().equals("")) {
					GestorArt gesArt = new GestorArt(db);
					String cDes = gesArt.leeDescripcion(item.getcArticulo(),
							item.getiPress());
					tvNom.setText(item.getcArticulo().trim() + "\n" + cDes);
				} else if (!item.getcAgru().trim().equals("")) {
					// Si es de agrupacion promocional
					String cDes = AgruProm(item.getcAgru());
					tvNom.setText(item.getcAgru().trim() + "\n" + cDes);
				} else if (item.getiLotProm() != 0) { // Si es de lote
					// promocional
					GestorLotProm gesLP = new GestorLotProm(db);
					String cDes = gesLP.DescripcionLote(item.getiLotProm());
					tvNom.setText(item.getiLotProm() + "\n" + cDes);
				} else {
					tvNom.setText("");
				}
				tvNom.setTypeface(tvNom.getTypeface(), Typeface.BOLD);
				// texto de la notificacion
				if (!item.getcMess().trim().equals("")) {
					tvTexto.setVisibility(View.VISIBLE);
					tvTexto.setTypeface(tvTexto.getTypeface(), Typeface.ITALIC);
					tvTexto.setText(item.getcMess().trim());
				} else
					tvTexto.setVisibility(View.GONE);
			}
		}
		// Hidden items still keep their position and are still counted; only the row view is set
		// to GONE.
		if (item.islVisible()) // decide si el item es visible o no.
			vi.setVisibility(View.VISIBLE);
		else
			vi.setVisibility(View.GONE);
		return vi;
	}

	/**
	 * Funcion que devuelve el nombre de la agrupacion promocional
	 *
	 * @param cAgru {@link String} con el codigo de la agrupacion promocional
	 * @return {@link String} el nombre de la agrupacion promocional con codigo cAgru
	 */
	public String AgruProm(String cAgru) {
		// Returns "" when no grouping matches or the query throws. Only the first match is used.
		String cDes = "";
		try {
			// Both the stored code and the argument are trimmed, so padding on either side does
			// not prevent a match.
			String cQ = "SELECT fcAgPNombre FROM AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
			Cursor cur = db.rawQuery(cQ, new String[]{cAgru.trim()});
			if (cur.moveToFirst()) {
				cDes = cur.getString(0);
			}
			cur.close();
		} catch (Exception e) {
			cDes = "";
		}
		return cDes;
	}
}
