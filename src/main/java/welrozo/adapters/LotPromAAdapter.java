package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.FrmInfoArt;
import welrozo.app.R;
import welrozo.beans.LotesPromA;
import welrozo.beans.MdShared;

/**
 * Nombre del programa: LotPromAAdapter.java<br/>
 *     
 * Adaptador que muestra las l&iacute;neas de un lote en la pantalla de lotes
 * 
 * 
 */
public class LotPromAAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<LotesPromA> LotesPromA;

	/**
	 * Constructor de la clase. Crea un LotPromAAdapter, el cual permite
	 * mostrar las l&iacute;neas de lotes promocionales de articulos.
	 * 
	 * @param activity
	 * @param LotesPromA
	 */
	public LotPromAAdapter(Activity activity, ArrayList<LotesPromA> LotesPromA) {
		this.activity = activity;
		this.LotesPromA = LotesPromA;
	}

	public int getCount() {
		return LotesPromA.size();
	}

	public Object getItem(int position) {
		return LotesPromA.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Trae el n&uacute;mero de un lote promocional
	 * 
	 * @param position
	 * @return
	 */
	public int getNumero(int position) {
		return LotesPromA.get(position).getiNum();
	}

	/**
	 * Trae la descripci&oacute;n de un lote promocional
	 * 
	 * @param position
	 * @return
	 */
	public String getDes(int position) {
		return LotesPromA.get(position).getcDes();
	}

	/**
	 * Trae la restricci&oacute;n de un lote promocional
	 * 
	 * @param position
	 * @return
	 */
	public String getRes(int position) {
		return LotesPromA.get(position).getcRes();
	}

	/**
	 * Muestra el contenido del item
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: convertView is inflated only when null, so every field below is set
		// again on each call.
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_lineaslotprom, null);

		final LotesPromA lotLin = LotesPromA.get(position);
		TextView tvDes = (TextView) vi.findViewById(R.id.tvDescripcion);
		TextView tvCod = (TextView) vi.findViewById(R.id.tvCodigo);
		TextView tvPress = (TextView) vi.findViewById(R.id.tvpres);
		TextView tvCan = (TextView) vi.findViewById(R.id.tvCantidad);
		TextView tvInf = (TextView) vi.findViewById(R.id.tvInf);
		ImageButton iv1 = (ImageButton) vi.findViewById(R.id.imagen); 
		Button btInfo = (Button) vi.findViewById(R.id.btninfo);

		tvDes.setText(lotLin.getcDes());
		tvCod.setText(lotLin.getcCod().trim());
		// The presentation is padded to three digits, so 7 shows as "007".
		tvPress.setText(String.format(Locale.getDefault(), "%03d", lotLin.getiPress()));
		tvCan.setText(MdShared.fFormataVer(lotLin.getdCan(),lotLin.getiDeciCan()));
		// Cleared first so that a recycled row whose type matches none of D, I, P or R shows no
		// leftover text.
		tvInf.setText("");

		if (lotLin.getcTip().trim().equals("D"))
			tvInf.setText("(% Dto) "+MdShared.fFormataVer(lotLin.getdVal(),lotLin.getiDeciCan()));
		if (lotLin.getcTip().trim().equals("I"))
			tvInf.setText("(Importe Dto.) "+MdShared.fFormataVer(lotLin.getdVal(),lotLin.getiDeciPre()));
		if (lotLin.getcTip().trim().equals("P"))
			tvInf.setText("(Precio) "+MdShared.fFormataVer(lotLin.getdVal(),lotLin.getiDeciPre()));
		if (lotLin.getcTip().trim().equals("R"))
			tvInf.setText("(Regalo) ");
		String cPath = MdShared.FormaPathIMG(vi.getContext());
		
		String nom = lotLin.getcImagen();
		String cRutaImagen;
		// A null image name falls back to "no.jpg" in the same folder.
		if (nom == null) {
			cRutaImagen = "no.jpg";
		} else {
			cRutaImagen = lotLin.getcImagen().trim();
		}
		File imagenArchivo = new File(cPath + cRutaImagen);
		if (imagenArchivo.exists()) {// Si existe imagen para el articulo la
										// presentamos, si no presentamos la
										// tipica imagen por defecto Android
		    float fileSizeInMB = (imagenArchivo.length()/1024F)/1024F;    		
    		// Files over 0.9 MB are not decoded and show the placeholder. For example, 1,048,576
    		// bytes gives 1.0 and is skipped.
    		if (fileSizeInMB > 0.9) {
    			iv1.setImageResource(R.drawable.no);
    		} else {
			    BitmapFactory.Options options = new BitmapFactory.Options(); 
			    // Decodes at half width and half height, which is a quarter of the pixels.
			    options.inSampleSize = 2;				    			
				Bitmap myBitmap = BitmapFactory .decodeFile(imagenArchivo.getAbsolutePath(),options);
				iv1.setImageBitmap(myBitmap);
    		}
		} else {
			iv1.setImageResource(R.drawable.no);
		}
		// The listener is set on every bind so that a recycled button opens the article of the
		// current row.
		btInfo.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

		Intent intent = new Intent(v.getContext(), FrmInfoArt.class);
		Bundle bundle = new Bundle();
		String Codigo;
		Codigo = lotLin.getcCod();
		int iPress = lotLin.getiPress();
		// These extra keys must match the ones the receiving activity reads.
		bundle.putString("ARTICULOS", Codigo);
		bundle.putInt("Presentacion", iPress);
		intent.putExtras(bundle);
		activity.startActivity(intent);

		}

		});

		return vi;
	}

}
