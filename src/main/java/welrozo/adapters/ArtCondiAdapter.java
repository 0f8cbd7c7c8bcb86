/*
 * Builds one list row per condition article for a `BaseAdapter`, backed by the list given to the
 * constructor. `getView` fills a row's texts from the bean at that position. It pads the
 * presentation number to the article's size and colors the condition type by its code. It then
 * shows the article's picture from the image folder, or the "no" drawable when the file is missing
 * or too large.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.R;
import welrozo.beans.ArtiCondi;
import welrozo.beans.MdShared;

/**
 * Adapter de los articulos con condiciones.
 */
public class ArtCondiAdapter extends BaseAdapter{

	/**
	 * Used only to reach the layout inflater service when a row has to be inflated.
	 */
	protected Activity activity;
	protected ArrayList<ArtiCondi> articulo;
	String pcResp;
	/**
	 * Text colors of the type label as first inflated, so recycled rows can be reset before a type
	 * color is applied.
	 */
	private ColorStateList colorTipoDefecto;
	
	
	public ArtCondiAdapter(Activity activity, ArrayList<ArtiCondi> articulo){
		this.activity = activity;
		this.articulo = articulo;
	}
	public void llama(){
		
	}
	public int getCount(){
		return articulo.size();
	}
	
	public Object getItem(int position){
		return articulo.get(position);
	}
	public long getItemId(int position){
		// The row id is the bean's own id, not the position.
		return articulo.get(position).get_id();
        
	}
	public String getCodigo(int position){
		return articulo.get(position).getCodigo();
	}
	public int getPress(int position){
		return articulo.get(position).getPrese();	
	}
	public String getDescripcion(int position){
		return articulo.get(position).getDes();	
	}
	public View getView(int position, View convertView, ViewGroup parent){
		
		View vi = convertView;
		
		// Any exception while filling the row is only printed, and the view is returned as far as
		// it got filled.
		try {
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.item_articulocondicli,parent, false);
			}

			ArtiCondi art = articulo.get(position);
			String cBusqueda;
			cBusqueda = art.getDes();
			
			TextView nombre = (TextView)vi.findViewById(R.id.texto);
			nombre.setText(cBusqueda);
			int Tamanio = art.getTamanio();
			TextView prese = (TextView)vi.findViewById(R.id.tvprese);

			// Presentacion rellenada con ceros hasta el tamaño del articulo
			prese.setText(String.format(Locale.getDefault(),"%0"+String.valueOf(Tamanio)+"d", art.getPrese()));

			ImageButton iv1 = vi.findViewById(R.id.imagen); 
			
			TextView codigo = (TextView)vi.findViewById(R.id.tvCodigo);
			codigo.setText(art.getCodigo().trim());
	        
			cBusqueda = art.getTexto();
			TextView TextoCondi = (TextView)vi.findViewById(R.id.tvTexto);
			TextoCondi.setText(cBusqueda);
			cBusqueda = art.getTexto2();
			TextView TextoCondi2 = (TextView)vi.findViewById(R.id.tvTexto2);
			TextoCondi2.setText(cBusqueda);
			// Color segun el tipo de condicion
			cBusqueda = art.getcTipo();
			TextView TextoTipo = (TextView)vi.findViewById(R.id.tvTextoTipo);
			TextoTipo.setText(cBusqueda);
			// A recycled row may still carry the color set for a previous item, so the captured
			// default is restored first.
			if (convertView == null) colorTipoDefecto = TextoTipo.getTextColors();
			TextoTipo.setTextColor(colorTipoDefecto);
			// The type is trimmed before comparing. A type other than A, O or P keeps the
			// layout's original text color.
			if (cBusqueda.trim().equals("A"))
			{
			
				TextoTipo.setTextColor(Color.parseColor("#7FBF24"));
			 
			}
			if (cBusqueda.trim().equals("O"))
			{
			
				TextoTipo.setTextColor(Color.parseColor("#368200"));
			 
			}
			if (cBusqueda.trim().equals("P"))
			{
				
				TextoTipo.setTextColor(Color.parseColor("#014902"));
			 
			}
			
			String cPath = MdShared.FormaPathIMG(vi.getContext());

			// Used when the article has no image name or only blanks.
			String ruta_imagen = "no.jpg"; 
			String nom = art.getImagen();
			if( nom != null && !nom.trim().isEmpty())
				ruta_imagen = art.getImagen().trim(); 

			File imagenArchivo = new File(cPath+ruta_imagen); 
			if(imagenArchivo.exists()) 
				{  
				// Las imagenes de mas de 0.9 MB no se cargan
				float fileSizeInMB = imagenArchivo.length() / 1024f / 1024f;
				// A 1,048,576-byte file is 1.0 MB, which exceeds 0.9, so the placeholder is shown
				// instead of decoding it.
				if(fileSizeInMB > 0.9){
					iv1.setImageResource(R.drawable.no);
				 }else {
					 BitmapFactory.Options options=new BitmapFactory.Options();   
					 // Decodes at half width and half height, so a 2000x1500 image becomes
					 // 1000x750, a quarter of the pixels.
					 options.inSampleSize = 2;
					 Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
					 iv1.setImageBitmap(myBitmap);
					 
				}
			}
			else{
				iv1.setImageResource(R.drawable.no);
			}  
			
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}	
		
		return vi;
	}
}
