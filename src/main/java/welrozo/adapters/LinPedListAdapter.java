/*
 * Shows the lines of a document (PedidosLin) and gives the screen each line's keys by position:
 * article, presentation, line, sub-line, and offer and special-price type and key. One getView
 * serves three layouts: the full line with its image, a reduced line when cModo is "1", and a
 * profitability view when plRenta is set. The profitability view reuses the discount field for
 * cost and margin and takes its colour name from the image field. The static PintaImagen loads an
 * article picture and is shared with LinRecaListAdapter.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.R;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

/**
 * Lineas de un documento (PedidosLin): articulo, descripcion, cantidades, precio, descuento,
 * incidencia y lote; en rojo las de signo contrario al documento. plSimple quita la imagen.
 * cModo "1" muestra solo cantidad, precio e importe (lineas de descuento en mercancia). Con
 * plRenta cada linea lleva su precio de coste (si no es negativo) y su rentabilidad, coloreada
 * segun cImagen ("Verde", "Amarillo", "Rojo").
 */
public class LinPedListAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<PedidosLin> items;
	private boolean plSimple = false;
	/**
	 * Empty by default, so only the cModo constructor can select mode "1".
	 */
	private String pcModo = "";
	private boolean plRenta = false;

	public LinPedListAdapter(Activity activity, ArrayList<PedidosLin> items, boolean plSimple) {
		this.activity = activity;
		this.items = items;
		this.plSimple = plSimple;
	}

	public LinPedListAdapter(Activity activity, ArrayList<PedidosLin> items, boolean plSimple, String cModo) {
		this(activity, items, plSimple);
		this.pcModo = cModo;
	}

	/**
	 * dPorRen es la rentabilidad del documento, que la pantalla muestra en su pie; aqui cada
	 * linea muestra la suya.
	 */
	public LinPedListAdapter(Activity activity, ArrayList<PedidosLin> items, float dPorRen, boolean plRenta) {
		// Profitability mode always hides the image, because plSimple is passed as true here.
		this(activity, items, true);
		this.plRenta = plRenta;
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
		return position;
	}

	public String getArticulo(int position) {
		return items.get(position).getArticulo();
	}

	public int getPress(int position) {
		return items.get(position).getPress();
	}

	public int getLinea(int position) {
		return items.get(position).getLinea();
	}

	public int getSubLinea(int position) {
		return items.get(position).getSubLinea();
	}

	public int getOfeTip(int position) {
		return items.get(position).getOfeTip();
	}

	public int getPrETip(int position) {
		return items.get(position).getPrETipo();
	}

	public String getOfeCla(int position) {
		return items.get(position).getOfeCla();
	}

	public String getPrECla(int position) {
		return items.get(position).getPrECla();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_linped, null);
		PedidosLin item = items.get(position);

		ImageView ivImagen = (ImageView) vi.findViewById(R.id.ivImagen);
		TextView tvCod = (TextView) vi.findViewById(R.id.tvCod);
		TextView tvDes = (TextView) vi.findViewById(R.id.tvDes);
		TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);
		TextView tvPrecio = (TextView) vi.findViewById(R.id.tvPrecio);
		TextView tvDto = (TextView) vi.findViewById(R.id.tvDto);
		TextView tvImporte = (TextView) vi.findViewById(R.id.tvImporte);
		TextView tvInci = (TextView) vi.findViewById(R.id.tvInci);
		TextView tvLote = (TextView) vi.findViewById(R.id.tvLote);

		int iDeciCan = item.getDeciCan();
		int iDeciPre = item.getDeciPre();
		// The amount is computed here rather than read from the item. Quantity 3 at price 2.50
		// gives 7.50, and a 10 percent discount takes off 0.75, leaving 6.75.
		float dImporte = item.getCan() * item.getPrecio();
		if (item.getDto() != 0) dImporte = dImporte - dImporte * item.getDto() / 100;

		tvCod.setText(item.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", item.getPress()));
		tvDes.setText(item.getDesc().trim());
		String cCan = "Cant: " + MdShared.fFormataVer(item.getCan(), iDeciCan);
		// Units are appended in brackets only when they are non-zero.
		if (item.getUnd() != 0) cCan += " (Und: " + item.getUnd() + ")";
		tvCan.setText(cCan);
		tvPrecio.setText("Pre: " + MdShared.fFormataVer(item.getPrecio(), iDeciPre));
		tvImporte.setText("Imp: " + MdShared.fFormataVer(dImporte, 2));
		// Rows are recycled, so the optional fields are hidden and the amount is reset to black
		// first. The branches below only show what applies.
		tvDto.setVisibility(View.GONE);
		tvInci.setVisibility(View.GONE);
		tvLote.setVisibility(View.GONE);
		tvImporte.setTextColor(Color.BLACK);

		if (plRenta) {
			String cRenta = "Renta: " + MdShared.fFormataVer(item.getPorRen(), 2) + "%";
			// The cost is put in front of the margin only when it is zero or more; a negative cost
			// leaves just the margin.
			if (item.getPreCos() >= 0) cRenta = "Coste: " + MdShared.fFormataVer(item.getPreCos(), iDeciPre) + "   " + cRenta;
			tvDto.setVisibility(View.VISIBLE);
			tvDto.setText(cRenta);
			// In this mode the image field carries a colour name. A null value or any other name
			// falls back to black.
			String cColor = item.getImagen() == null ? "" : item.getImagen().trim();
			if (cColor.equals("Verde")) tvDto.setTextColor(Color.rgb(0, 128, 0));
			else if (cColor.equals("Rojo")) tvDto.setTextColor(Color.RED);
			else if (cColor.equals("Amarillo")) tvDto.setTextColor(Color.rgb(200, 150, 0));
			else tvDto.setTextColor(Color.BLACK);
		} else if (!pcModo.equals("1")) {
			// This is reached only outside mode "1". In that mode the discount, incident and lot
			// fields stay hidden from the reset above.
			if (item.getDto() != 0) {
				tvDto.setVisibility(View.VISIBLE);
				tvDto.setTextColor(Color.BLACK);
				tvDto.setText("Dto: " + MdShared.fFormataVer(item.getDto(), item.getDeciDto()) + " " + item.getTDto().trim());
			}
			if (!item.getDesInc().trim().equals("")) {
				tvInci.setVisibility(View.VISIBLE);
				tvInci.setText(item.getDesInc().trim());
			}
			// A lot code of "0" or blank hides the field, "1" shows "SIN LOTE", and any other
			// value is shown as it is.
			if (!item.getTrz().trim().equals("0") && !item.getTrz().trim().equals("")) {
				tvLote.setVisibility(View.VISIBLE);
				tvLote.setText(item.getTrz().trim().equals("1") ? "SIN LOTE" : item.getTrz().trim());
			}
		}
		// This is checked after every branch, so the red flag applies in all three modes.
		if (item.isRojo()) tvImporte.setTextColor(Color.RED);

		if (plSimple || plRenta) {
			ivImagen.setVisibility(View.GONE);
		} else {
			ivImagen.setVisibility(View.VISIBLE);
			PintaImagen(ivImagen, item.getImagen());
		}
		return vi;
	}

	/**
	 * Imagen del articulo en la carpeta de imagenes; sin fichero, o con mas de 0.9 MB, la de
	 * por defecto.
	 */
	static void PintaImagen(ImageView iv, String cImagen) {
		// An empty or null name falls back to "no.jpg" in the same folder, which then goes through
		// the same existence and size check.
		String cRuta = (cImagen == null || cImagen.trim().equals("")) ? "no.jpg" : cImagen.trim();
		File imagenArchivo = new File(MdShared.FormaPathIMG(iv.getContext()) + cRuta);
		// The size is worked out in megabytes. A file of 819200 bytes is 0.78 MB and is decoded; a
		// file of 1048576 bytes is 1.0 MB and gets the built-in drawable.
		if (imagenArchivo.exists() && imagenArchivo.length() / 1024F / 1024F <= 0.9) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes the image at half width and half height, a quarter of the
			// pixels, which keeps memory low for each row.
			options.inSampleSize = 2;
			Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
			iv.setImageBitmap(myBitmap);
		} else {
			iv.setImageResource(R.drawable.no);
		}
	}
}
