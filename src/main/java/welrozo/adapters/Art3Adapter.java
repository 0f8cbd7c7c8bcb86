/*
 * Binds `Articulo` items to rows that show a thumbnail and the item description. `getView` reuses
 * rows through a `Holder` stored in the view tag. It then looks for the item's image file in the
 * directory given by `MdShared.FormaPathIMG`. Files up to about 0.9 MB are decoded at reduced
 * resolution, while missing or larger files fall back to the "no" drawable. Any exception while
 * binding is printed and the view is returned as it stands.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.Articulo;
import welrozo.beans.MdShared;

public class Art3Adapter extends BaseAdapter {
    static SparseArray<Bitmap> imagenesEscaladas = new SparseArray<Bitmap> (7);
    protected Activity activity;
    protected ArrayList<Articulo> items;

    /**
     * Rows are inflated with activity, so only adapters built with this constructor can render
     * views.
     */
    public Art3Adapter(Activity activity, ArrayList<Articulo> items) {
        this.activity = activity;
        this.items = items;
    }

    public Art3Adapter(View.OnTouchListener onTouchListener,
			ArrayList<Articulo> items2) {
    	 this.items = items2;
	}

	public Art3Adapter(AdapterView.OnItemClickListener onItemClickListener,
			ArrayList<Articulo> items2) {
	     this.items = items2;
	}

	public int getCount() {
        return items.size();
    }

    /**
     * items is the list the caller passed in, so this empties the caller's list too; the adapter
     * does not notify its observers itself.
     */
    public void clear() {
        items.clear();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return items.get(position).get_id();
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	Holder holder = null;
    	View vi = convertView;
    	try
		{
	        if (convertView == null) {
	        	// First use of this row: inflate it and cache its two widgets in a Holder tag so
	        	// recycled rows skip the findViewById lookups.
	        	holder = new Holder();
	            LayoutInflater inflater = (LayoutInflater) activity
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            vi = inflater.inflate(R.layout.item_3artgv, null);
	            holder.setTextView((TextView) vi.findViewById(R.id.textView1));
	            holder.setImage((ImageView) vi.findViewById(R.id.imageView1));
	            vi.setTag(holder);
	        } else {
	        	holder = ((Holder)vi.getTag());
	        }
	            
	        Articulo item = items.get(position);
	        String ruta_imagen;
	        String imagen=item.getImagen();
	        // A null or blank image name is replaced by "no" and looked up as a file of that name;
	        // if no such file exists, the placeholder drawable is shown.
	        if (imagen == null || imagen.trim().equals(""))
	            ruta_imagen = "no";
	        else
	        	ruta_imagen = imagen.toString().trim();
	        
	        String cPath=MdShared.FormaPathIMG(vi.getContext());
	        Uri.parse(cPath+ruta_imagen);
			File file=new File(cPath,ruta_imagen);
			
	        if(file.exists()){
		        // Bytes to megabytes, e.g. 1,048,576 bytes gives 1.0, which is above 0.9 and shows
		        // the placeholder, while 524,288 bytes gives 0.5 and is decoded.
		        float fileSizeInMB = file.length() / 1024f/1024f;
		        if(fileSizeInMB > .9){
		        	holder.getImage().setImageResource(R.drawable.no);
		        }else {
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            // Decodes every fourth pixel in each direction, e.g. a 2000x1600 image becomes
		            // 500x400, one sixteenth of the memory.
		            options.inSampleSize = 4;
		    
		            Bitmap myBitmap = BitmapFactory.decodeFile(
		                                    file.getAbsolutePath(), options);
		    
		            holder.getImage().setImageBitmap(myBitmap);
		        } 
	        } else {
	        	holder.getImage().setImageResource(R.drawable.no);
	        }
	        holder.getTextView().setText(item.getDes().trim());
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
        return vi;
    }
    
    /**
     * Caches the row's image and text views; it is an inner class, so each instance is tied to its
     * adapter.
     */
    class Holder {
 		ImageView image;
 		TextView textView; 
 		
 		public ImageView getImage() {
 			return image;
 		}
 		public void setImage(ImageView image) {
 			this.image = image;
 		}
 		public TextView getTextView() {
 			return textView;
 		}
 		public void setTextView(TextView textView) {
 			this.textView = textView;
 		}
     } 
}
