package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import welrozo.beans.Articulo;
import welrozo.beans.MdShared;

public class FrmSubFyArt extends Activity implements SearchView.OnQueryTextListener {

	private SQLiteDatabase db;
	private String cQuery, cQuery1;
	public static Activity Articulo;
	private boolean plCodCata;
	private int  piTabNego;

	//region private boolean SiNegociado(String cArticulo, String cPress)
	// Busca la negociación del artículo por niveles (artículo, división, familia, grupo, sección,
	// fabricante, marca) y descarta el resultado si existe una excepción para la clave encontrada.
	private boolean SiNegociado(String cArticulo, String cPress)
	{
		int iPress=0, iDivi=0, iFam=0, iSubf=0, iGru=0, iMarca=0, iFab=0, iSecc=0, iNum;
		boolean lArtNego = false, lExiste = false;
		String cClaExc, cQuery, cQuery1;
		Cursor rdr;
		try
		{
			iPress =StringToInteger(cPress);
			cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos" +
					" WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(cArticulo, 15) + "' AND Articulos.fiArtPrese = " + cPress;
			rdr = db.rawQuery(cQuery, null);
			if (rdr.moveToFirst()) {
				do {
					lExiste=true;
					iDivi  = rdr.getInt(2);
					iFam  = rdr.getInt(0);
					iSubf  = rdr.getInt(1);
					iGru  = rdr.getInt(3);
					iMarca  = rdr.getInt(5);
					iFab  = rdr.getInt(4);
					iSecc  = rdr.getInt(6);
				} while (rdr.moveToNext());
			}
			rdr.close();
		}
		catch(Exception ex)
		{
			Toast.makeText(getBaseContext(),"SiNegociados() " + ex.getMessage(),Toast.LENGTH_LONG).show();
			lExiste=false;
		}
		if (lExiste == true)
		{
			try
			{
				cClaExc = MdShared.Repite(" ",80) ;
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
						" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = " + cPress;
				iNum = ExecuteScalar(cQuery);
				if ( iNum > 0)
				{
					cClaExc = MdShared.LPAD(cArticulo, 15) + String.format(Locale.getDefault(),"%04d",iPress)+ MdShared.Repite(" ",61);
					lArtNego = true;
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = 1000" ;
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.LPAD(cArticulo, 15) + "1000" + MdShared.Repite(" ", 61);
						lArtNego = true;
					}
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = "  +  String.format(Locale.getDefault(),"%d",iDivi);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",19) + String.format(Locale.getDefault(),"%03d",iDivi)+ MdShared.Repite(" ",58);
						lArtNego = true;
					}
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam) +
							" AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(),"%d",iSubf);
					iNum = ExecuteScalar(cQuery1);
					if ( iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) +
								String.format(Locale.getDefault(),"%03d",iSubf) + MdShared.Repite(" ",51);
						lArtNego = true;
					}
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) + MdShared.Repite(" ",54);
						lArtNego = true;
					}
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(),"%d", iGru);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",29) + String.format(Locale.getDefault(),"%03d", iGru)+MdShared.Repite(" ",48);
						lArtNego = true;
					}
				}
				if (lArtNego==false)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(),"%d",iSecc);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",32) + String.format(Locale.getDefault(),"%03d",iSecc)+MdShared.Repite(" ",45);
						lArtNego = true;
					}
				}
				if (lArtNego==false)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(),"%d",iFab);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",35) + String.format(Locale.getDefault(),"%04d",iFab) + MdShared.Repite(" ",42);
						lArtNego = true;
					}
				}
				if (lArtNego==false)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(),"%d",iMarca);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",38) + String.format(Locale.getDefault(),"%03d",iMarca) +  MdShared.Repite(" ",39);
						lArtNego = true;
					}
				}
				if (lArtNego== true)
				{
					cQuery1 = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" + cClaExc.substring(0, 79) +
							"' AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(),"%04d",iPress);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0) {  lArtNego = false;  }
				}
			}
			catch( Exception ex )
			{
				Toast.makeText(getBaseContext(),"SiNegociado() " + ex.getMessage(),Toast.LENGTH_LONG).show();
				lArtNego=false;
			}
		}
		else
		{
			lArtNego=false;
		}
		return lArtNego;
	}
	//endregion

	public class ArticuloGVAdapter extends BaseAdapter{
		protected Activity activity;
		protected ArrayList<Articulo> items;
		public List<Integer> selectedPositions;
		LinearLayout lyart = null;


		public ArticuloGVAdapter(Activity activity, ArrayList<Articulo> items) {
			this.activity = activity;
			this.items = items;
			selectedPositions = new ArrayList<Integer>();
		}


		@Override
		public int getCount(){ return items.size(); }

		public void clear(){ items.clear();	}

		@Override
		public Articulo getItem(int position){  return items.get(position);  }

		@Override
		public long getItemId(int position){  return items.get(position).get_id(); }



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			Articulo item;
			ImageView image;
			TextView textView;
			Uri fileuri;
			File file ;

			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.item_artgv, parent, false);

				textView = (TextView)vi.findViewById(R.id.textView1);
				image = (ImageView) vi.findViewById(R.id.imageView1);

				lyart = (LinearLayout)vi.findViewById(R.id.lyart);


				Holder viewHolder = new Holder(textView, image);

				vi.setTag(viewHolder);
			}else{
				Holder viewHolder = (Holder) convertView.getTag();

				image = viewHolder.getImage();
				textView = viewHolder.getTextView();
			}

			try
			{
				item = items.get(position);
				String imagen = item.getImagen();

				if(item.islSeleccionado()) {
					image.setBackgroundResource(R.drawable.bordeseleccion);
					textView.setBackgroundResource(R.drawable.bordeseleccion2);
				}else{
					image.setBackgroundResource(R.color.white);
					textView.setBackgroundResource(R.drawable.degradado_gris);
				}


				String ruta_imagen;
				if(imagen != null && !imagen.trim().equals(""))
					ruta_imagen = imagen.toString().trim();
				else
					ruta_imagen ="no";

				String cPath = MdShared.FormaPathIMG(vi.getContext());
				fileuri = Uri.parse(cPath + ruta_imagen);
				file = new File(cPath, ruta_imagen);

				if(file.exists()){

					long tamanio=file.length();
					float fileSizeInMB ;
					if(tamanio==0)
						fileSizeInMB=1;
					else
					{
						fileSizeInMB = ((tamanio/1024.0f)/1024.0f);
					}

					// Las imágenes grandes no se muestran: se pone la imagen por defecto
					if ( (fileSizeInMB > 0.9) )
					{
						int width = 300;
						int heigth = 240;

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;

						Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
						myBitmap = Bitmap.createScaledBitmap(myBitmap,width,heigth,false);

						image.setImageResource(R.drawable.no);
					}
					else
					{
						try
						{
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 4;

							Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

							image.setImageBitmap(myBitmap);
						}catch (Exception ex2) {
							try
							{
								image.setImageResource(R.drawable.no);
								Toast.makeText(getBaseContext(),"setImageURI " + fileuri +"->"+ ex2.getMessage(),Toast.LENGTH_LONG).show();
							}catch (Exception ex3) {
								Toast.makeText(activity,ex3.getMessage(),Toast.LENGTH_LONG).show();
								return vi;
							}
						}
					}
				}else
				{
					image.setImageResource(R.drawable.no);
				}



				try
				{
					if (plCodCata == true)
					{
						textView.setText(item.getCodigo().trim() + " " +item.getDes().trim() );
					}
					else
					{
						textView.setText(item.getDes().trim());
					}
				} catch (Exception ex4){ Toast.makeText(activity,ex4.getMessage(),Toast.LENGTH_LONG).show(); }

			} catch (Exception ex){ Toast.makeText(activity,ex.getMessage(),Toast.LENGTH_LONG).show(); }

			return vi;
		}


	}


	private static class Holder {
		ImageView image;
		TextView textView;

		public Holder(TextView textView, ImageView image) {
			super();
			this.image = image;
			this.textView = textView;
		}

		public ImageView getImage() {	return image; }

		public TextView getTextView() {	return textView; }
	}

}
