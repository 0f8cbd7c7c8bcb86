/*
 * Binds a list of Articulo items to list rows, choosing one of two row layouts per item and
 * filling in code, presentation, description, price, stock, image and action buttons. getView
 * opens the database lazily on first use, then loads the general settings and then the agent,
 * whose flags control whether the price column shows in one branch. Rows whose stock-warehouse
 * text is PEPSICO take one rendering branch and all others take a second. Within each branch, the
 * codes FAMILIA :, GRUPO : and NOINFO switch off parts of the row. The image and the buttons open
 * the gallery, info and kit screens, passing the item's code and presentation in a Bundle.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.FrmGaleria;
import welrozo.app.FrmInfoArt;
import welrozo.app.FrmKittDes;
import welrozo.app.FrmStart;
import welrozo.app.R;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * The list is held by reference and read on every call, so changes made to it by the caller show
 * once the adapter is notified through BaseAdapter.
 */
public class ArtListAdapter extends BaseAdapter {

	/**
	 * Serves as the context for inflating rows, showing toasts and starting the screens opened
	 * from the row listeners.
	 */
	protected Activity activity;
    protected ArrayList<Articulo> articulo;
    
    // Bases de datos
	private GestorBD myBDAdapter;
	/**
	 * These are filled lazily by getView through AbrirBD, CargaGenerales and CargaAgente, and are
	 * shared by all rows afterwards; oAgente stays null if the agent cannot be loaded.
	 */
	private GestorAgente gestorAGE;
	private Agente oAgente;
	private GestorGeneral gestorGEN;
	private General oGeneral;
	/**
	 * When true, the stock column shows only (OK) or (NO) instead of the quantity text; only the
	 * third constructor can set it.
	 */
	boolean plAvisoExi;
	/**
	 * The client's tarifa picks which of the six article prices is shown; null means tariff 1.
	 */
	private Cliente oCliente;
	private SQLiteDatabase db ;
	/**
	 * Scratch value rewritten on every row render from oCliente, so it never carries over
	 * meaningfully between rows.
	 */
	int piTarifa;
	String pcResp;
    /**
     * Without a client or stock warning, prices use tariff 1 and stock shows its raw text.
     */
    public ArtListAdapter(Activity activity, ArrayList<Articulo> articulo) {
        super();
        this.activity = activity;
        this.articulo = articulo;
        this.plAvisoExi=false;
        this.oCliente=null;
    }
    /**
     * Same as the plain constructor, but the given client's tarifa selects the displayed price.
     */
    public ArtListAdapter(Activity activity, ArrayList<Articulo> articulo, Cliente xoCliente) {
        super();
        this.activity = activity;
        this.articulo = articulo;
        this.plAvisoExi=false;

        this.oCliente = xoCliente;
    }

    /**
     * Lets the caller hide exact stock figures behind an (OK)/(NO) marker; prices use tariff 1.
     */
    public ArtListAdapter(Activity activity, ArrayList<Articulo> articulo, boolean xlAvisoExi) {
        super();
        this.activity = activity;
        this.articulo = articulo;
        this.plAvisoExi=xlAvisoExi;
        this.oCliente = null;

    }

    @Override
    public int getCount() {
        return articulo.size();
    }
    @Override
    public Object getItem(int position) {
        return articulo.get(position);
    }
    @Override
    public long getItemId(int position) {
        return articulo.get(position).get_id(); // No es el estandard

    }

    /**
     * Two view types make the list recycle a row only into an item of the same kind: type 1
     * (simple) uses item_articulomin, type 0 uses item_articulo, which getView relies on because
     * it inflates only when convertView is null.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return articulo.get(position).islSimple() ? 1 : 0;
    }
    
    /**
     * The position accessors read straight from the ArrayList, so a position outside 0..size-1
     * throws IndexOutOfBoundsException.
     */
    public String getCodigo(int position) {
        return articulo.get(position).getCodigo(); 

    }
    public int getPress(int position) {
        return articulo.get(position).getPrese();

    }
    public String getDescripcion(int position) {
        return articulo.get(position).getDes();

    }
    public String getRes(int position) {
        return articulo.get(position).getRes(); 

    }
    
    public String getTipArt(int position) {
        return articulo.get(position).getTipArt(); 

    }
    
    public String getExiAlm(int position) {
        return articulo.get(position).getExiAlm(); 

    }
    public boolean islSimple(int position) {

        return  articulo.get(position).islSimple();
    }

	/**
	 * Uses the application context so the helper does not hold the activity; on any error it shows
	 * the message in a toast and returns false, which makes getView skip loading generals and
	 * agent.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter= new GestorBD( this.activity.getApplicationContext());
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception ex) {
			Toast.makeText(this.activity, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;

	}


	/**
	 * Needs oGeneral already loaded, because the agent code comes from it; returns false both when
	 * the lookup throws and when it finds no agent.
	 */
	private boolean CargaAgente() {
		try {
			gestorAGE = new GestorAgente(db);
			oAgente=gestorAGE.leeAgente(oGeneral.getAge());
		} catch(Exception e) {
			Toast.makeText(this.activity, "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return (!(oAgente==null));
	}
	/**
	 * Reads the general settings record through the already opened db; a failure is shown as a
	 * toast and returns false.
	 */
	private boolean CargaGenerales() {
		try {
			gestorGEN = new GestorGeneral(db);
			oGeneral=gestorGEN.leeGeneral();
		} catch(Exception e) {
			Toast.makeText(this.activity, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	/**
	 * Builds one row: it reuses or inflates the view, opens the database if needed, and then fills
	 * the row through the PEPSICO branch or the general branch; click listeners are reattached on
	 * every call so a recycled row opens the item it now shows.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        try {
        final Articulo art=articulo.get(position);

        // A recycled convertView already has the right layout for art.islSimple() thanks to
        // getItemViewType, so only a fresh row needs inflating.
        if(convertView==null) { 
        	LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        	if (!art.islSimple()) {
        		vi = inflater.inflate(R.layout.item_articulo, parent, false);

        	} else {
        		vi = inflater.inflate(R.layout.item_articulomin, parent, false);

        	}
        }
        String cBusqueda;
        // The static flag from FrmStart chooses the short text (getRes) or the full description
        // (getDes) for every row.
        if (FrmStart.lshResumida==true) {
        	cBusqueda= art.getRes();
        } else {
        	cBusqueda= art.getDes();
        }
        boolean lPepsico = false;
        // Only an exact PEPSICO value, after trimming, sends the row to the first branch; the
        // stock text itself is never shown in that branch.
        if (art.getExiAlm().trim().equals("PEPSICO")) lPepsico=true;
        if (art.getExiAlm().trim().equals("GRUPO")){

        }
        // This runs on the first render and again whenever db is null or closed, so if opening
        // fails every later row retries.
        if (db==null || !db.isOpen() ) {
        	// Abrir la base de datos
        	// Generals must load before the agent, because CargaAgente looks the agent up with
        	// oGeneral.getAge(). Each step runs only if the previous one succeeded.
        	if (this.AbrirBD() && this.CargaGenerales()) {
        		this.CargaAgente();
        	}
        }
        TextView barra = (TextView) vi.findViewById(R.id.textView1);  
        TextView nombre = (TextView) vi.findViewById(R.id.texto);  
        nombre.setText(cBusqueda);
        if (lPepsico) {
        	TextView prese = (TextView) vi.findViewById(R.id.tvprese);
        	TextView codigo = (TextView) vi.findViewById(R.id.tvCodigo);
        	TextView sepa=(TextView) vi.findViewById(R.id.textView1);
        	TextView tvExi=(TextView)vi.findViewById(R.id.tvExi);
        	TextView tvP1=(TextView)vi.findViewById(R.id.tvP1);
        	TextView tvP2=(TextView)vi.findViewById(R.id.tvP2);
        	TextView tvTar1=(TextView)vi.findViewById(R.id.tvTarifaArt);
			// Example: a client with tarifa 3 and getTar3() of 12.5 shows 12.50€, formatted in the
			// device's default locale, so the separator may be a comma; tariffs outside 1 to 6
			// fall back to getTar1().
			if (oCliente!=null) {
				piTarifa = oCliente.getTarifa();
			} else {
				piTarifa = 1;
			}
			// Group header rows get an empty price.
			if (!art.getCodigo().trim().equals("GRUPO :")) {
				switch (piTarifa) {
					case 1:
						tvTar1.setText(String.format("%.2f", art.getTar1())+"€");
						break;
					case 2:
						tvTar1.setText(String.format("%.2f", art.getTar2())+"€");
						break;
					case 3:
						tvTar1.setText(String.format("%.2f", art.getTar3())+"€");
						break;
					case 4:
						tvTar1.setText(String.format("%.2f", art.getTar4())+"€");
						break;
					case 5:
						tvTar1.setText(String.format("%.2f", art.getTar5())+"€");
						break;
					case 6:
						tvTar1.setText(String.format("%.2f", art.getTar6())+"€");
						break;
					default:
						tvTar1.setText(String.format("%.2f", art.getTar1())+"€");
						break;
				}
			} else { tvTar1.setText("");}

			// The PEPSICO branch always clears the stock figure and its brackets.
			tvExi.setText("");
        	tvP1.setText("");
        	tvP2.setText("");
        	// FAMILIA rows act as headers: the image, info, bar, price and kit controls are hidden
        	// and the presentation is padded to four digits, e.g. 7 becomes 0007.
        	if (art.getCodigo().trim().equals("FAMILIA :")) {
        		vi.setBackgroundResource(R.drawable.degradado_amarillo_inac);
        		prese.setText(String.format(Locale.getDefault(),"%04d", art.getPrese()));
        		codigo.setText(art.getCodigo().trim());
        		ImageButton iv1=(ImageButton) vi.findViewById(R.id.imagen); 
        		iv1.setVisibility(View.GONE);
				Button btInfo = (Button) vi.findViewById(R.id.btninfo);
				btInfo.setVisibility(View.GONE);
				barra.setVisibility(View.GONE);
				tvTar1.setVisibility(View.GONE);
				Button btKits = (Button) vi.findViewById(R.id.btnKitt);
				btKits.setVisibility(View.GONE);


        	} else {
        		// Colores según la situacion del articulo
				if (art.getSituacion()==0) {
					vi.setBackgroundResource(R.color.white);
					nombre.setTextColor(Color.BLACK);
					codigo.setTextColor(Color.BLACK);
					prese.setTextColor(Color.BLACK);
					sepa.setTextColor(Color.BLACK);
				} else {
					if (art.getSituacion()==2) {
						// Situacion 2 => ROJO
						vi.setBackgroundResource(R.drawable.degradado_rojo);
						nombre.setTextColor(Color.WHITE);
						codigo.setTextColor(Color.WHITE);
						prese.setTextColor(Color.WHITE);
						sepa.setTextColor(Color.WHITE);
					} else {
					// Any situacion other than 0 and 2, such as 1, uses the light-blue gradient
					// with black text.
					vi.setBackgroundResource(R.drawable.degradado_azulclaro);
					nombre.setTextColor(Color.BLACK);
					codigo.setTextColor(Color.BLACK);
					prese.setTextColor(Color.BLACK);
					sepa.setTextColor(Color.BLACK);
					}
				}
				// The presentation is zero-padded to three digits, e.g. 7 becomes 007, while 1234
				// keeps all four digits.
				prese.setText(String.format(Locale.getDefault(),"%03d", art.getPrese()));
        		codigo.setText(art.getCodigo().trim());
				if (oCliente!=null) {
					piTarifa = oCliente.getTarifa();
				} else {
					piTarifa = 1;
				}
				if (!art.getCodigo().trim().equals("GRUPO :")) {
					switch (piTarifa) {
						case 1:
							tvTar1.setText(String.format("%.2f", art.getTar1())+"€");
							break;
						case 2:
							tvTar1.setText(String.format("%.2f", art.getTar2())+"€");
							break;
						case 3:
							tvTar1.setText(String.format("%.2f", art.getTar3())+"€");
							break;
						case 4:
							tvTar1.setText(String.format("%.2f", art.getTar4())+"€");
							break;
						case 5:
							tvTar1.setText(String.format("%.2f", art.getTar5())+"€");
							break;
						case 6:
							tvTar1.setText(String.format("%.2f", art.getTar6())+"€");
							break;
						default:
							tvTar1.setText(String.format("%.2f", art.getTar1())+"€");
							break;
					}
				} else { tvTar1.setText("");}

        		// Only non-simple rows load a picture from storage.
        		if (!art.islSimple()){
        			ImageButton iv1=(ImageButton)vi.findViewById(R.id.imagen);
        			// The file name is appended directly to this path; a null or blank name falls
        			// back to no.jpg in the same folder.
        			String cPath =MdShared.FormaPathIMG(vi.getContext());

               		iv1.setVisibility(View.VISIBLE);
               		String ruta_imagen;

               		String nom = art.getImagen();
               		if (nom != null && !nom.trim().isEmpty()) {
						ruta_imagen = art.getImagen().trim();
               		} else {
               			ruta_imagen = "no.jpg";
               		}
               		File imagenArchivo = new File(cPath + ruta_imagen);
				 	if(imagenArchivo.exists()) {
            			// Example: a file of 524,288 bytes is 0.5 MB and gets decoded, while one
            			// of 1,048,576 bytes is 1.0 MB, exceeds 0.9 and shows the built-in
            			// placeholder.
            			float fileSizeInMB = imagenArchivo.length()/1024f/1024f;
            			// Evitar el OutOfMemmory imagenes muy grandes
               			if (fileSizeInMB>0.9) {
            				iv1.setImageResource(R.drawable.no);
               			}else{
               				BitmapFactory.Options options = new BitmapFactory.Options();
               				// A sample size of 2 decodes at half width and half height, so a
               				// quarter of the pixels, which keeps memory use down.
               				options.inSampleSize = 2;
               				Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
                		 	iv1.setImageBitmap(myBitmap);
               			}
               		} else {
               			iv1.setImageResource(R.drawable.no);
               		}
               		// The gallery is opened with the item's code under ARTICULOS and its
               		// presentation under Presentacion.
               		iv1.setOnClickListener(new View.OnClickListener() {

               			@Override
               			public void onClick(View v) {

               				//Boton que llama a la activity FrmGaleria
               				//Muestra todas las imagenes del articulo que se haya seleccionado
               				String Codigo= art.getCodigo();
               				Integer iPress = art.getPrese();

							Intent intent= new Intent(v.getContext(), FrmGaleria.class);

							Bundle bundle= new Bundle();
               				bundle.putString("ARTICULOS", Codigo);
							bundle.putInt("Presentacion", iPress);
               				intent.putExtras(bundle);

               				activity.startActivity(intent);
               			}
               		});

        		}
				//Boton que llama a la activity FrmInfoArt
				//Muestra la información del articulo que se ha seleccionado
				Button btInfo = (Button) vi.findViewById(R.id.btninfo);
				if (art.getCodigo().trim().equals("NOINFO")) {
					btInfo.setVisibility(View.GONE);
					codigo.setVisibility(View.GONE);
					prese.setVisibility(View.GONE);
					barra.setVisibility(View.GONE);
					tvTar1.setVisibility(View.GONE);

				} else {

					btInfo.setVisibility(View.VISIBLE);
					codigo.setVisibility(View.VISIBLE);
					prese.setVisibility(View.VISIBLE);
					barra.setVisibility(View.VISIBLE);
					// The price is shown only when an agent is loaded and the 31st character
					// (index 30) of its trimmed cVarWS is 1.
					if (oAgente != null && oAgente.getcVarWS().trim().substring(30, 31).equals("1")) {
						tvTar1.setVisibility(View.VISIBLE);

					} else {
						tvTar1.setVisibility(View.GONE);
					}
				}
				btInfo.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						Intent intent= new Intent(v.getContext(), FrmInfoArt.class);

						Bundle bundle= new Bundle();
						String Codigo= art.getCodigo();
						Integer iPress = art.getPrese();
						bundle.putString("ARTICULOS", Codigo);
						bundle.putInt("Presentacion", iPress);
						intent.putExtras(bundle);

						activity.startActivity(intent);
					}
				});
				// Abrir Activity y componentes del Kit
				Button btKits=(Button) vi.findViewById(R.id.btnKitt);
				// The kit button starts hidden and is shown below only for articles whose trimmed
				// tipArt is 6.
				btKits.setVisibility(View.GONE);
				btKits.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent i = new Intent(v.getContext(), FrmKittDes.class);
						Bundle bundle= new Bundle();
						String Codigo= art.getCodigo();
						Integer iPress = art.getPrese();
						String cDes = art.getDes();
						bundle.putString("Articulo", Codigo);
						bundle.putInt("Press", iPress);
						bundle.putString("Des",cDes);
						i.putExtras(bundle);

						activity.startActivity(i);
					}
				});
				if (art.getTipArt().trim().equals("6")) {
					btKits.setVisibility(View.VISIBLE);
				} else {
					btKits.setVisibility(View.GONE);
				}
        	}

        } else {
        	// In the general branch, group header rows hide the image and the separator bar.
        	if (art.getCodigo().trim().equals("GRUPO :")){
				ImageButton iv1=(ImageButton)vi.findViewById(R.id.imagen);
				iv1.setVisibility(View.GONE);
				barra.setVisibility(View.GONE);

			}
        	TextView prese = (TextView) vi.findViewById(R.id.tvprese);
        	prese.setText(String.format(Locale.getDefault(),"%03d", art.getPrese()));
        	TextView codigo = (TextView) vi.findViewById(R.id.tvCodigo);
        	codigo.setText(art.getCodigo().trim());
			TextView tvTar1 = (TextView) vi.findViewById(R.id.tvTarifaArt);
			if (oCliente!=null) {
				piTarifa = oCliente.getTarifa();
			} else {
				piTarifa = 1;
			}
			if (art.getCodigo().trim().equals("GRUPO :")) {
				tvTar1.setText("");
			} else {
				switch (piTarifa) {
					case 1:
						tvTar1.setText(String.format("%.2f", art.getTar1())+"€");
						break;
					case 2:
						tvTar1.setText(String.format("%.2f", art.getTar2())+"€");
						break;
					case 3:
						tvTar1.setText(String.format("%.2f", art.getTar3())+"€");
						break;
					case 4:
						tvTar1.setText(String.format("%.2f", art.getTar4())+"€");
						break;
					case 5:
						tvTar1.setText(String.format("%.2f", art.getTar5())+"€");
						break;
					case 6:
						tvTar1.setText(String.format("%.2f", art.getTar6())+"€");
						break;
					default:
						tvTar1.setText(String.format("%.2f", art.getTar1())+"€");
						break;
				}
			}

			TextView tvExi=(TextView)vi.findViewById(R.id.tvExi);
        	TextView tvP1=(TextView)vi.findViewById(R.id.tvP1);
        	TextView tvP2=(TextView)vi.findViewById(R.id.tvP2);
        	// An empty stock text blanks the figure and brackets; later substring(0,1) calls are
        	// safe because this branch handles the empty case first.
        	if (art.getExiAlm().trim().equals("")) {
        		tvExi.setText("");
        		tvP1.setText("");
        		tvP2.setText("");
        	} else {
        		tvP1.setText(" (");
        		tvP2.setText(")");

        		// Con aviso solo se indica si hay o no existencias
        		if (this.plAvisoExi) {
        			// Example: a stock of -3 shows (NO) and a stock of 12 shows (OK).
        			if (art.getExiAlm().trim().substring(0,1).equals("-")) {
        				tvExi.setText("(NO)");
        			} else {
        				tvExi.setText("(OK)");
        			}
        		} else {
        			tvExi.setText(art.getExiAlm().trim());	
        		}
        		// Existencias negativas en rojo
        		if (art.getExiAlm().trim().substring(0, 1).equals("-")) {
            		tvP1.setTextColor(Color.parseColor("#FE0303"));
            		tvExi.setTextColor(Color.parseColor("#FE0303"));
            		tvP2.setTextColor(Color.parseColor("#FE0303"));
        		} else {
        			// Resetting to near-black is needed because a recycled row may still carry red
        			// from a negative-stock item.
        			tvP1.setTextColor(Color.parseColor("#030000"));
            		tvExi.setTextColor(Color.parseColor("#030000"));
            		tvP2.setTextColor(Color.parseColor("#030000"));
        		}
        		
        	}
			// In this branch situacion 0 gets the yellow inactive gradient and any other value
			// gets white, unlike the PEPSICO branch where 0 means white.
			if (art.getSituacion()==0) {
				vi.setBackgroundResource(R.drawable.degradado_amarillo_inac);
			} else {
				vi.setBackgroundResource(R.color.white);
			}
			if (!art.islSimple()){
				ImageButton iv1=(ImageButton)vi.findViewById(R.id.imagen);
				// Group rows keep the image hidden even though it is still loaded.
				iv1.setVisibility(art.getCodigo().trim().equals("GRUPO :") ? View.GONE : View.VISIBLE);
        		String cPath = MdShared.FormaPathIMG(vi.getContext());
           		String ruta_imagen;
           		String nom = art.getImagen();
           		if (nom != null && !nom.trim().isEmpty()) {
           			ruta_imagen = art.getImagen().trim();
           		} else {
           			ruta_imagen = "no.jpg";
           		}
				File imagenArchivo = new File(cPath + ruta_imagen);
				if(imagenArchivo.exists()){
					float fileSizeInMB = imagenArchivo.length()/1024f/1024f;
					// Evitar el OutOfMemmory imagenes muy grandes
					if (fileSizeInMB>0.9) {
						iv1.setImageResource(R.drawable.no);
					}else{
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
						iv1.setImageBitmap(myBitmap);
					}
           		} else {
           			iv1.setImageResource(R.drawable.no);
           		}
           		iv1.setOnClickListener(new View.OnClickListener() {
           			@Override
           			public void onClick(View v) {
           				String Codigo= art.getCodigo();
           				Integer iPress = art.getPrese();
           				Intent intent= new Intent(v.getContext(), FrmGaleria.class);
           				Bundle bundle= new Bundle();
           				bundle.putString("ARTICULOS", Codigo);
						bundle.putInt("Presentacion", iPress);
           				intent.putExtras(bundle);
           				activity.startActivity(intent);
           			}
           		});
			}
			//Boton que llama a la activity FrmInfoArt
			//Muestra la información del articulo que se ha seleccionado
			Button btInfo = (Button) vi.findViewById(R.id.btninfo);
			// Group rows lose only the info button; NOINFO rows also hide code, presentation, bar
			// and price; any other row shows them again in case the view was recycled.
			if (!art.getCodigo().trim().equals("GRUPO :")) {
			if (art.getCodigo().trim().equals("NOINFO")) {
				btInfo.setVisibility(View.GONE);
				codigo.setVisibility(View.GONE);
				prese.setVisibility(View.GONE);
				barra.setVisibility(View.GONE);
				tvTar1.setVisibility(View.GONE);
			} else {

				btInfo.setVisibility(View.VISIBLE);
				codigo.setVisibility(View.VISIBLE);
				prese.setVisibility(View.VISIBLE);
				barra.setVisibility(View.VISIBLE);

				} }else{

				btInfo.setVisibility(View.GONE);
			}

			btInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(v.getContext(), FrmInfoArt.class);

					Bundle bundle= new Bundle();
					String Codigo= art.getCodigo();
					Integer iPress = art.getPrese();
					bundle.putString("ARTICULOS", Codigo);
					bundle.putInt("Presentacion", iPress);
					intent.putExtras(bundle);

					activity.startActivity(intent);
				}
			});
			Button btKits=(Button) vi.findViewById(R.id.btnKitt);

			// The kit button appears only for non-group articles of type 6 and opens FrmKittDes
			// with the code, presentation and description under the keys Articulo, Press and Des.
			if (art.getCodigo().trim().equals("GRUPO :")){
				btKits.setVisibility(View.GONE);
			} else {
				if (art.getTipArt().trim().equals("6")) {
					btKits.setVisibility(View.VISIBLE);
				} else {
					btKits.setVisibility(View.GONE);
				}
			}
			// Abrir Activity y componentes del Kit

			btKits.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent i = new Intent(v.getContext(), FrmKittDes.class);
					Bundle bundle= new Bundle();
					String Codigo= art.getCodigo();
					Integer iPress = art.getPrese();
					String cDes = art.getDes();

					bundle.putString("Articulo", Codigo);
					bundle.putInt("Press", iPress);
					bundle.putString("Des",cDes);
					i.putExtras(bundle);

					activity.startActivity(i);
				}
			});
        } 
        }catch(Exception e){
        	
        	// Any exception while binding is printed and the row is returned as far as it was
        	// filled.
        	System.err.println("Error occured: "+ e.getMessage());
        	    e.printStackTrace();
        }

        return vi;
    }

	public void llama(){

	}

}
