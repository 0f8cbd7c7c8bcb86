/*
 * Shows the promotional lots as a list, each row with its number, description, an optional
 * validity range, a thumbnail and a total value worked out from the database. The constructor
 * opens a writable database through GestorBD and builds a GestorLotProm on it; getView uses that
 * helper to find each lot's image name and calls ValoraLoteProm, which queries the same database
 * for the lot's lines and article prices. Tapping the thumbnail opens FrmGaleria with the lot
 * number, and the info button opens FrmLotPromDes with the number and description.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.FrmGaleria;
import welrozo.app.FrmLotPromDes;
import welrozo.app.R;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorLotProm;
import welrozo.beans.MdShared;
import welrozo.beans.TmpLotProm;

/**
 * Nombre del programa: LotPromAdapter.java.<br/>
 * 
 * Clase para crear el adapter que muestra los lotes promocionales.
 * 
 * 
 */
public class LotPromAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<TmpLotProm> tmplotprom;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorLotProm gestorLOTPROM;

	/**
	 * Constructor de la clase. Inicializa los {@link Activity} y los
	 * {@link ArrayList}.
	 * 
	 * @param activity
	 *            {@link Activity} La activity llamadora
	 * @param tmplotprom
	 *            {@link ArrayList} Los lotes promocionales de la app
	 */
	public LotPromAdapter(Activity activity, ArrayList<TmpLotProm> tmplotprom) {
		this.activity = activity;
		this.tmplotprom = tmplotprom;

		// Must run before the GestorLotProm is built, because it assigns db; if opening fails a
		// toast shows the message and db keeps its default null.
		AbrirBD();
		
		gestorLOTPROM = new GestorLotProm(db); 
	}

	@Override
	public int getCount() {
		return tmplotprom.size();
	}

	@Override
	public Object getItem(int position) {
		return tmplotprom.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Funci&oacute;n que devuelve el n&uacute;mero del lote en la posici&oacute;n pasada por par&aacute;metro
	 * 
	 * @param position
	 * @return el numero del lote en la posicion especificada.
	 */
	public int getNumero(int position) {
		return tmplotprom.get(position).getiNum();
	}

	/**
	 * Funci&oacute;n que devuelve la descripci&oacute;n del lote en la posici&oacute;n pasada por par&aacute;metro
	 * @param position
	 * @return {@link String} la descripcion del lote en la posicion pasada como parametro.
	 */
	public String getDes(int position) {
		return tmplotprom.get(position).getcDes();
	}

	/**
	 * Funci&oacute;n que devuelve el campo cExt del lote en la posici&oacute;n pasada como par&aacute;metro.
	 * @param position
	 * @return
	 */
	public String getExt(int position) {
		return tmplotprom.get(position).getcExt();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi=((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lotprom, null);

		final TmpLotProm item=tmplotprom.get(position);

		TextView tvNum = (TextView) vi.findViewById(R.id.tvnum);
		TextView tvDes = (TextView) vi.findViewById(R.id.tvdes);
		TextView tvCom = (TextView) vi.findViewById(R.id.tvcom);		
		TextView tvVal = (TextView) vi.findViewById(R.id.tvLPVal);
		Button btInfo = (Button) vi.findViewById(R.id.btninfo);
		ImageButton iv1 = (ImageButton) vi.findViewById(R.id.imagen);
		// The number is zero-padded to six digits, so lot 42 shows as " Numero (000042)".
		tvNum.setText(" Numero ("+String.format(Locale.getDefault(),"%06d",item.getiNum())+")");		
		tvDes.setText(item.getcDes());
		final String cPath = MdShared.FormaPathIMGLOT(vi.getContext());
		String ruta_imagen; 
		String nom =gestorLOTPROM.ImagenLote(item.getiNum());
				// A null or blank image name falls back to "no.jpg", which is then looked up under
				// the same lot image folder like any other name.
				if (nom==null || nom.trim().equals("")) {
				ruta_imagen = "no.jpg";
				}else{
					ruta_imagen=gestorLOTPROM.ImagenLote(item.getiNum()).trim();	
				}
		File imagenArchivo = new File(cPath+ruta_imagen);
		if(imagenArchivo.exists()){ //Si existe imagen para el lote la presentamos, si no presentamos la tipica imagen por defecto Android    		
    		// Bytes are turned into megabytes; anything above 0.9 MB (about 943,718 bytes) shows
    		// the default drawable instead of being decoded.
    		float fileSizeInMB = (imagenArchivo.length()/1024F)/1024F;    		
    		if (fileSizeInMB > 0.9) {
    			iv1.setImageResource(R.drawable.no);   	        			
    		} else {
				    BitmapFactory.Options options = new BitmapFactory.Options(); 
				    // A sample size of 2 decodes at half width and half height, a quarter of the
				    // pixels.
				    options.inSampleSize = 2;				    
				Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
				iv1.setImageBitmap(myBitmap);         	
    		}
		}else{
			iv1.setImageResource(R.drawable.no);		
		}
		iv1.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v) {
				ImageButton iv1 = (ImageButton)v;
				Intent intent = new Intent(v.getContext(),FrmGaleria.class);
				Bundle bundle = new Bundle();
				bundle.putInt("CodigoLote",item.getiNum());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}		
		});	
		// Only lots flagged "1" show dates; both dates must be yyyymmdd strings of at least eight
		// characters, which are rearranged into dd/mm/yyyy.
		if(item.getcSiFec().trim().equals("1")){
			
			String cDefe=item.getcIniFec();
			cDefe=cDefe.substring(6, 8)+"/"+cDefe.substring(4, 6)+"/"+cDefe.substring(0, 4);
			String cHafe=item.getcFinFec();
			String cHafe1=cHafe.substring(6, 8)+"/"+cHafe.substring(4, 6)+"/"+cHafe.substring(0, 4);
			String cFechas="Desde fecha ("+cDefe+")   Hasta fecha ("+cHafe1+")";
			tvCom.setText(cFechas);		
		}else{
			tvCom.setText("");
		}	
		float fValor=ValoraLoteProm(item.getiNum());
		// Formatting without a locale uses the device default, so the decimal separator follows
		// the device settings before the euro sign is added.
		tvVal.setText(String.format("%.2f", fValor)+"\u20AC");		
		btInfo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
			Intent i = new Intent(v.getContext(), FrmLotPromDes.class);
			Bundle bundle = new Bundle();
			// The lot number is passed as a decimal string under "Lote", not as an int.
			bundle.putString("Lote",String.format(Locale.getDefault(),"%d",item.getiNum()));
			bundle.putString("Nombre",item.getcDes());
			i.putExtras(bundle);
			activity.startActivity(i);
					}
				});
			
		return vi;
	}
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(activity);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception ex) {
			Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	/**
	 * Adds up the value of every line of the lot: each LOTESPROMA row supplies article code
	 * (column 1), presentation (2), quantity (6), type (7) and value (8), and the article's first
	 * tariff price is read for that code and presentation. A lot with no lines gives 0.
	 */
	public float ValoraLoteProm(int piLoteProm){
		DecimalFormat f = new DecimalFormat("0.00");
		
		float dRes=0f;
		
		String cQuery="";
		cQuery="SELECT * FROM LOTESPROMA WHERE fiLPANum = "+piLoteProm;

		Cursor cur=db.rawQuery(cQuery,null);
		if (cur.moveToFirst()){
			do{
				String lcArt=cur.getString(1);
				String lcTip=cur.getString(7);
				float dPre=0f;
				int liPre=cur.getInt(2);				
				float dDto=0f;
				// Defaults to a percentage discount; only type "I" switches to a fixed amount per
				// unit.
				String lcDto="%";
				
				String cQuery2="";
				cQuery2="SELECT fdArtTar1 FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+liPre;
				Cursor cur2=db.rawQuery(cQuery2,new String[]{String.valueOf(lcArt)});
				// A line whose article is not found adds nothing; several matching article rows
				// each add their own amount.
				if (cur2.moveToFirst()){
					do{
						dPre=cur2.getFloat(0);
						switch( lcTip ) { 
					    case "D" : 					    	 
					    	dDto=cur.getFloat(8);
					        break;
					    case "I" :
					         lcDto="I";
					         dDto=cur.getFloat(8);
					         break; 
					    case "P" : 
					    	 dPre=cur.getFloat(8);
					         break;
					    case "R" : 	
					    	 dPre=0f;
					        break;
						}
						float dImp=dPre*cur.getFloat(6);
						// A zero discount skips both formulas, leaving price times quantity.
						if(dDto!=0){
							if(lcDto.equals("I")){
								dImp=dImp-(cur.getFloat(6)*dDto);		
							}else{
								dImp=(dImp-((dImp*dDto)/100f));
							}
						}
						dRes+=dImp;
						
					}while (cur2.moveToNext());
				}	
				cur2.close();
			}while (cur.moveToNext());
		}
		cur.close();
		return dRes;
	}
}
