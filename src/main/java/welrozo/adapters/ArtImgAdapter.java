/*
 * Feeds a `ViewPager` with one gallery page per image bean. Each page is inflated fresh and shows
 * its 1-based number and the total. The image folder is chosen from the bean's family code, and
 * the file is decoded at half size or replaced by the "no" drawable. The page is then added to the
 * container. `instantiateItem` returns the page view itself as the key, which is why
 * `isViewFromObject` compares by identity and `destroyItem` removes that same view.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.ArtImg;
import welrozo.beans.MdShared;
import welrozo.zoom.TouchImageView;

public class ArtImgAdapter extends PagerAdapter {

	protected Activity activity;
	protected ArrayList<ArtImg> imagen;
	
	
	public ArtImgAdapter(Activity activity, ArrayList<ArtImg> imagen){ 
		this.activity = activity;
		this.imagen = imagen;
	}
	public int getCount() {
		// If reading the list size throws, for instance on a null list, the pager sees no pages.
		try {
			return imagen.size(); 
		} catch (Exception e) {
			return 0;
		}		
	}
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	public View instantiateItem(ViewGroup container, int position) {

		View vi=container;
		
		try {
	        LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout size is set when the page is added to the
			// container below.
			vi = inflater.inflate(R.layout.item_galeria, null);
			ArtImg oArtImg = imagen.get(position); 
			
			TextView txt=(TextView) vi.findViewById(R.id.textView1);
			int Actual = position + 1;
			// Position 0 is shown as "1".
			txt.setText(Actual + "");
			TextView txt1=(TextView) vi.findViewById(R.id.textView3);
			txt1.setText(getCount() + "");
			
			// The file name is trimmed, and it is null when the bean has none.
			String imagen = oArtImg.getFcArtImgFich() == null ? null : oArtImg.getFcArtImgFich().toString().trim();
			
			String ruta_imagen = "no.jpg"; 
			if( imagen != null && !imagen.trim().isEmpty())
				ruta_imagen = imagen; 
			
			String cPath;
			// La familia indica la carpeta de imagenes: lotes, agrupaciones o articulos
			if (oArtImg.getFiArtImgFam()==10000 ){
				cPath =  MdShared.FormaPathIMGLOT(container.getContext());
			}else{
				if (oArtImg.getFiArtImgFam()==20000 ){
					cPath =  MdShared.FormaPathIMGAGR(container.getContext());
				}else{
					cPath =  MdShared.FormaPathIMG(container.getContext());
				}
			}
			
			TouchImageView img = vi.findViewById(R.id.img);  
			
		    // The two-argument constructor joins folder and name with a separator.
		    File imgFile = new  File(cPath,ruta_imagen);
		        
		    
		    if(!imgFile.exists()){ 
		    	img.setImageResource(R.drawable.no);
		    }else{
		    	float fileSizeInMB = imgFile.length() / 1024f / 1024f;
		        if(fileSizeInMB > 0.9){
		        	//si la imagen  es muy grande se genera una imagen de menor tamaño y asi puede ser mostrada en el dispositivo  
		        	Bitmap myBitmap = null;
		        	try {  
		        		BitmapFactory.Options options=new BitmapFactory.Options();   
						options.inSampleSize = 2;
						myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		        	
		        		if (myBitmap != null) {
		        			// The half-size bitmap is re-encoded as JPEG at quality 98 and written
		        			// to the folder path plus the item's file name.
		        			FileOutputStream out = new FileOutputStream(cPath+imagen);
		        			try {
		        				myBitmap.compress(Bitmap.CompressFormat.JPEG, 98, out);
		        			} finally {
		        				out.close();
		        			}
		        		}
		        		img.setImageBitmap(myBitmap);
		        		
		        	} catch (Exception e) {
		        		Toast.makeText(container.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		        		// The placeholder is shown and the page view is still attached below.
		        		img.setImageResource(R.drawable.no);
		        	}
		    	 }else { 
		    		 try {
		    			 BitmapFactory.Options options=new BitmapFactory.Options();   
		    			 options.inSampleSize = 2;
						 Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),options);
			    		 img.setImageBitmap(myBitmap);
		    			 
		    		 } catch (Exception e) {
		    			 Toast.makeText(container.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		    			 img.setImageResource(R.drawable.no);
		    		 }
		    	 }
		    }
		     
		    // -1 for both width and height is MATCH_PARENT, so the page fills the pager.
		    container.addView(vi, -1, -1);
			
		} catch (Exception  e) {
			// Failures are reported in a toast, and whatever view was built is still returned as
			// the page key.
			Toast.makeText(container.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return vi;
	}
	 public void destroyItem(ViewGroup container, int position, Object object) {
		 try {
			 
			 container.removeView((View) object);
			 
		} catch (Exception  e) {
			Toast.makeText(container.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	        
	    }
}
