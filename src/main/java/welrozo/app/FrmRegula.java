/*
 * Runs the stock regularization screen: an article code is typed, scanned or picked from a search
 * or catalog, looked up in the SQLite database, and a ReguDialogFragment collects the quantities
 * for one line. The dialog answers through setOnSubmitListener, which inserts or updates a ReguLin
 * row, adjusts warehouse stock through GestorAlmacen and, for traceable articles, copies the lots
 * staged in TmpONE into ReguLinTRZ and lot stock. Every step shares the db handle, the gestores
 * built on it and the current oArticulo loaded by leeArt. Closing the document first checks lines
 * for incomplete lots, may distribute lots from TmpXml, then asks for confirmation.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorReguLIN;
import welrozo.bbdd.GestorReguLinTRZ;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTmpXma;
import welrozo.bbdd.GestorTmpXml;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.ReguLin;
import welrozo.beans.TmpByRef;
import welrozo.beans.TmpONE;
import welrozo.beans.TmpXma;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.ReguDialogFragment;

/**
 * Fragment that receives the answers of four dialogs it opens: the line dialog, the EAN dialog,
 * the key dialog and the barcode choice dialog. Each dialog gets this fragment as mListener, so
 * its results come back here as callbacks.
 */
public class FrmRegula extends Fragment implements ReguDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener
{
	/**
	 * Opened by AbrirBD and handed to every gestor and to the dialogs. onActivityResult reopens it
	 * if it was closed while another activity was in front.
	 */
	private SQLiteDatabase db;
	private Menu myMenu;
	private ImageButton ImgBlupa; 
	
	private static final int piImpReca = 1;
	/**
	 * Static, so it is set once by newInstance and read by every instance. The value "0" turns off
	 * the traceability steps in NuevaLinea, RegrabaLinea, FinDOCU and Barajea.
	 */
	private static String pcShTipoTRZ;
	/**
	 * Decimal places used when quantities are turned into SQL text; copied from General by
	 * LOADFrmRegula.
	 */
	private int piDeciCan;

	private EditText etArticulo;
	private EditText etPrese;
	private TextView tvDescripcion;
	private TextView tvRes;
	private TextView tvTacto;
	private Button btnOK;
	private Button btnCancelar;
	private Button btnCatalogo;

	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorArt gestorART;
	private GestorReguLIN gestorREGULIN;
	private GestorReguLinTRZ gestorREGULinTRZ;
	private GestorAlmacen gestorALMA;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorTmpONE gestorONE;
	private GestorTmpXma gestorTMPXMA;
	private GestorTmpXml gestorTMPXML;
	private GestorAuditoria gestorAUDI;
	
	private Articulo oArticulo;
	private Agente oAgente;
	private General oGeneral;
	private Articulo oArtEnv;
	private TmpONE oTmpONE;
	private TmpXma oTmpXma;
	private ReguLin oReguLin;
	/**
	 * Holds the answer of LineaTRZCompleta: islValor1 false means the line's lots don't cover its
	 * quantity, and dValor1 to dValor3 carry the remaining quantity, units and quantity without
	 * multiplier.
	 */
	private TmpByRef oByRef;

	/**
	 * Answer of the last yes/no dialog. DialogoAviso and AvisoYN block until a button is pressed,
	 * so callers read this field right after the call returns.
	 */
	private boolean plResul;
	/**
	 * Set by the cancel button or ArrasTrado; once true, the focus-gain branch of the article
	 * field listener does nothing.
	 */
	private boolean plCerrado = false;
	/**
	 * True only when the line was started with the OK button; passed to the line dialog as
	 * plValidadoBoton.
	 */
	private boolean plPulsaOK = false;
	/**
	 * Set by PintaArticulo once an article is shown, so the focus-loss listeners don't look it up
	 * a second time; cleared when a field gains focus again and by Cancelar.
	 */
	private boolean plYaArti;
	private boolean plHayImg;
	private boolean plCalMaxUV;
	private boolean plBarras;
	private String pcAgruBarras;
	private String pcCodArt;
	private String pcPrese;
	private String pcOrden; 
	/**
	 * Field to refocus after a dialog: 1 for the article field, 2 for the presentation field.
	 * PonerFoco and consultaArticulos read it.
	 */
	private int piFoco;
	/**
	 * Request code used for both the article search and the catalog, so onActivityResult handles
	 * their answers in the same branch.
	 */
	private int icodResp=1;
	private boolean plShCatalogo;

	/**
	 * Quantity, units and sign of the line being edited, copied from oReguLin by DialogoLin in
	 * edit mode. RegrabaLinea uses them to apply the edit to stock as a change.
	 */
	private float pdCanAntes;
	private float pdUndAntes;
	private String pcSignoAntes;

	private Handler handler = null;
	private Dialog customDialog = null;
	private int piRegularizacion=0;
	
	/**
	 * Host activity, set in onAttach. PintamosLinea is called with 88 after a new line, 999 after
	 * a rewritten line and 111 after request code 3; MoveraSRCD only after a rewrite.
	 */
	PintarListener mCallback;
	public interface PintarListener {
        public void MoveraSRCD();
        public void PintamosLinea(int iCodIma,SQLiteDatabase db);
    }
	
	/**
	 * Refuses a host that doesn't implement PintarListener by throwing, so later code can call
	 * mCallback with no null check.
	 */
	@Override
	public void onAttach(Context activity) {
		
		super.onAttach(activity);

		try {
			if (!(activity instanceof PintarListener)) {
				throw new RuntimeException(activity.toString()+ " must implement OnFragmentInteractionListener");
			}
			mCallback = (PintarListener) activity;
	    } catch (ClassCastException e) {
	    	throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
	    }

	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * A null bundle leaves pcShTipoTRZ as it was, since the field is static and shared by all
	 * instances.
	 */
	public static FrmRegula newInstance(Bundle arguments, int index) {
		
		FrmRegula fragment = new FrmRegula();

		if (arguments != null) {
			fragment.setArguments(arguments);
			pcShTipoTRZ=arguments.getString("TipoTRZ");
		} 
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Without this the fragment's onCreateOptionsMenu would never be called and the query menu
		// item would not appear.
		setHasOptionsMenu(true);
		
	}
	
	/**
	 * Same as the cancel button except that plCerrado stays unchanged. Clears the catalog position
	 * keys so the next catalog opens from the start.
	 */
	public void backButtonWasPressed()
	{
		Cancelar();
		DeleteCataPosi();
	}
	
	/**
	 * Builds the view, wires the listeners, then loads data in a fixed order: AbrirBD,
	 * leeParametros, CargaGestores, CargaGenerales, CargaAgente, LOADFrmRegula. Each gestor takes
	 * db, and the agent code comes from General, so the order can't change. Any failure shows a
	 * message and finishes the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.pantalla_regula, container, false);

		final Activity activity = getActivity();
		
		if (activity!=null)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		myMenu=null;
		
		etArticulo = (EditText) view.findViewById(R.id.etCodigArt);
		etPrese = (EditText) view.findViewById(R.id.etPrese);
		// The presentation field only becomes focusable once an article with presentations has
		// been read.
		etPrese.setFocusable(false);

		ImgBlupa = (ImageButton)view.findViewById(R.id.btnbuscar); 
		
		tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcion);
		tvRes = (TextView) view.findViewById(R.id.tvRes);
		tvTacto = (TextView) view.findViewById(R.id.tvtacto);

		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
		btnCatalogo = (Button) view.findViewById(R.id.btCata);
		if (!FrmStart.lshCatalogo)
		{
			btnCatalogo.setVisibility(View.GONE);
		}
		else
		{
			btnCatalogo.setVisibility(View.VISIBLE);
		}

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PulsaOK();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before Cancelar so the focus-gain branch of the article listener stays inert
				// while the form is being cleared.
				plCerrado=true;
				Cancelar();
				DeleteCataPosi();
			}
		});

		btnCatalogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				consultaCatalogo();
			}
		});
		
		ImgBlupa.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) { 
            	consultaArticulos();
            }
  	    } );

		eventosEDIT();

		// Each nested check stops the chain at its first failure, so later steps never run on a
		// missing db, General or agent.
		if (AbrirBD())
		{
			leeParametros();

			CargaGestores();		
			if (CargaGenerales())
			{
				if (CargaAgente())
				{
					LOADFrmRegula();
					if (LOADReguLineas())
					{
						getActivity().setTitle("Regularizaciones ");
						Inicio();
					}
					else
					{
						CerrarActivity("Error al cargar lineas regularizaciones");
					}
				}
				else
				{
					CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
				}
			}
			else
			{
				CerrarActivity("ERROR en tabla GENERALES");
			}
		}
		else
		{
			CerrarActivity("No existe BD");
		}

		// When the second character of the agent's REC string is "1", a key must be entered before
		// working; the answer arrives in setOnFINSubmitListener. REC needs at least two characters
		// here.
		if(oAgente != null && oAgente.getREC().substring(1, 2).trim().equals("1"))
		{
			DialogoClave();
		}
		
		return view;
	}
	
	/**
	 * Not cancelable, so the user can only leave it through its own buttons; a refused key closes
	 * the screen.
	 */
	private void DialogoClave()
	{
		DialogoClave KeyDialogo = new DialogoClave();
		KeyDialogo.mListener = this;
		KeyDialogo.ogeneral=oGeneral;
		KeyDialogo.setCancelable(false);
		KeyDialogo.show(getFragmentManager(), "");
	}
	
	/**
	 * A false answer runs Salida, which closes the database and finishes the activity.
	 */
	public void setOnFINSubmitListener(boolean lOkey)
	{
		if (!lOkey)
		{
			Salida(); 
		}
	}
	
	private void Inicio()
	{
		tvDescripcion.setText("");
		tvRes.setText("");
		tvTacto.setText("");
		etArticulo.requestFocus();
	}

	/**
	 * With EAN reading off, the seventh character of General's Plus string picks the keyboard: "0"
	 * gives a numeric one, anything else text. With EAN reading on the field always accepts text,
	 * since scanned codes can carry letters.
	 */
	private void LOADFrmRegula()
	{
		piDeciCan = oGeneral.getDeciCan();
		
		if (!FrmStart.lshEan)
		{
			if (oGeneral.getPlus().substring(6, 7).equals("0"))
			{			
				etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else
			{			
				etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
		else
		{			
			etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	private boolean LOADReguLineas()
	{
		return (true);
	}

	/**
	 * Adds an item with id 1 to the inflated menu; onOptionsItemSelected matches that id to open
	 * FrmAcotaRegula.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
    	getActivity().setTitle("Regularización de mercancías");

    	getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);       
        
    	menu.add(Menu.NONE, 1, Menu.NONE, "Consulta Regularizaciones").getIntent();
        myMenu=menu;
        TestMENU();

        super.onCreateOptionsMenu(menu, inflater);        
    }
	     
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
            	Intent i = new Intent(getActivity(), FrmAcotaRegula.class);
            	i.putExtra("Regularizacion", piRegularizacion);
            	startActivity(i);
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    private void TestMENU()
    {
    }
    
    public static void onBackPressed()
    {
    }

    /**
     * Installs the listeners that drive the lookup. Leaving the article field or pressing Enter in
     * it reads the article: with presentations, focus moves to the presentation field; without
     * them, the presentation becomes "000" and the line dialog opens. Leaving or pressing Enter in
     * the presentation field reads code plus presentation and opens the dialog.
     */
    public void eventosEDIT()
	{

		etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Poner el foco en presentación si existe, ejecutar si sale sin te
				// presentación
				if (!hasFocus && plYaArti == false && !etArticulo.getText().toString().trim().equals(""))
				{
					// leeArt loads oArticulo as a side effect; every branch after it relies on
					// that object.
					if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()))
					{
						if (TienePrese(etArticulo.getText().toString()))
						{
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etPrese.requestFocus();
						}
						else
						{
							etPrese.setFocusable(false);
							etPrese.setText("000");

							pcCodArt = etArticulo.getText().toString();
							pcPrese = etPrese.getText().toString();
							plPulsaOK = false;
							if (TestArticulo())
							{
								PintaArticulo();
								DialogoLin("", "", 0);
							}
							else
							{
								Limpia();
							}
						}
					}
					else
					{
						// The code alone did not match with "000", but it has presentations, so
						// the presentation field is enabled for the user to choose one.
						if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString()))
						{
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etArticulo.setNextFocusDownId(R.id.etPrese);
						}
						else
						{
							 // While an EAN or barcode dialog is open the field loses focus on
							 // purpose, so the "not found" warning is held back.
							 if (!plTesteandoEAN)
							 {
								 DialogoAviso("", "Artículo inexistente", "", false);
								 Limpia();
							 }
						}
					}
				}
				else
				{
					// Reached on focus gain and also on focus loss with an empty field or an
					// article already shown. With an empty field TmpONE is cleared and the
					// keyboard type is reset by the same rule as LOADFrmRegula.
					if (!plCerrado)
					{
						piFoco = 1;
						plYaArti = false;

						if (etArticulo.getText().toString().trim().equals(""))
						{
							gestorONE.Acerado();  
							if (!FrmStart.lshEan)
							{ 
								if (oGeneral.getPlus().substring(6, 7).equals("0"))
								{
									etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
									etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
								}
								else
								{
									etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
								}
							}
							else
							{
								etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
								if (oGeneral.getPlus().substring(6, 7).equals("0"))
								{ 
									etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
								}								
							}
							    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
							   			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
				}
			}
		});

		etArticulo.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View arg0, int arg1, KeyEvent event)
			{
				// Poner el foco en presentación si existe, ejecutar si sale sin te
				// presentación
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (arg1 == KeyEvent.KEYCODE_ENTER) && !etArticulo.getText().toString().trim().equals(""))
				{
					if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()))
					{
						if (TienePrese(etArticulo.getText().toString()))
						{
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etPrese.requestFocus();
						}
						else
						{
							etPrese.setFocusable(false);
							etPrese.setText("000");

							pcCodArt = etArticulo.getText().toString();
							pcPrese = etPrese.getText().toString();
							plPulsaOK = false;
							if (TestArticulo())
							{
								PintaArticulo();
								DialogoLin("", "", 0);
							}
							else
							{
								Limpia();
							}
						}
					}
					else
					{
						if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString()))
						{
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etArticulo.setNextFocusDownId(R.id.etPrese);
						}
						else
						{
							// An unknown code longer than 7 characters is taken as a scanned
							// barcode; for example a 13-character EAN goes to LeidoScan and from
							// there to LeeBarras. Shorter codes get the warning.
							if (etArticulo.getText().toString().trim().length() > 7)
							{
								LeidoScan(etArticulo.getText().toString().trim());
							}
							else
							{
								DialogoAviso("", "Artículo inexistente", "", false);
								Limpia();
							}
						}
					}
					// Consumes Enter so the field does not also move focus on its own.
					return (true);
				}
				return (false);
			}
		});

		etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Posted so the keyboard is requested after the focus change has finished.
				etPrese.post(new Runnable()
				{
					@Override
					public void run()
					{
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
					}
				});

				if (!hasFocus && plYaArti == false && !etArticulo.getText().toString().trim().equals(""))

				{
					if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()))
					{
						pcCodArt = etArticulo.getText().toString();
						pcPrese = etPrese.getText().toString();
						
						if (TestArticulo())
						{
							PintaArticulo();
							DialogoLin("","",0);
						}
						else
						{
							Limpia();
						}
					}
					else
					{
						DialogoAviso("", "Artículo inexistente", "", false);
						Limpia();
					}
				}
				else
				{
					// Focus gained by the presentation field, or lost with nothing to look up:
					// remember it for PonerFoco and allow a new lookup.
					piFoco = 2;
					plYaArti = false;
				}
			}
		});

		etPrese.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View arg0, int arg1, KeyEvent event)
			{
				// Poner el foco en presentación si existe, ejecutar si sale sin te
				// presentación
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (arg1 == KeyEvent.KEYCODE_ENTER) && !etArticulo.getText().toString().trim().equals(""))
				{
					if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()))
					{
						pcCodArt = etArticulo.getText().toString();
						pcPrese = etPrese.getText().toString();
						etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));

						if (TestArticulo())
						{
							PintaArticulo();
							DialogoLin("","",0);
						}
						else
						{
							Limpia();
						}
					}
					else
					{
						DialogoAviso("", "Artículo inexistente", "", false);
						Limpia();
					}
					return (true);
				}
				return (false);
			}
		});
	}

	/**
	 * Callers must set pcCodArt and pcPrese first; both are written back to the fields, and
	 * plHayImg records whether the article has an image for the line dialog. An exception shows a
	 * toast and returns false, which makes callers clear the form.
	 */
	public boolean TestArticulo()
	{
		try
		{
			plHayImg = false;
			etArticulo.setText(pcCodArt);
			etPrese.setText(pcPrese);

			String cMensa = "";
			if (cMensa.trim().equals(""))
			{
				if (gestorART.TieneIMG(pcCodArt, pcPrese))
				{
					plHayImg = true;
				}
				return (true);
			}
			else
			{
				DialogoAviso("Articulo no gestionable", cMensa, "", false);
				etArticulo.setText("");
				return (false);
			}
		}
		catch (Exception ex)
		{
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			return (false);
		}
	}

	/**
	 * Shows the texts of oArticulo and sets plYaArti so the focus-loss listeners don't repeat the
	 * lookup.
	 */
	private void PintaArticulo()
	{
		tvDescripcion.setText(oArticulo.getDes());
		tvRes.setText(oArticulo.getRes());
		tvTacto.setText("");
		plYaArti = true;
	}

	/**
	 * When the presentation field has focus and the typed article has presentations, the code is
	 * passed as "presentaciones" so the search lists that article's presentations. The pick
	 * returns with request code icodResp.
	 */
	public void consultaArticulos()
	{
		String cArtPress = "";
		try
		{
			if (piFoco == 2 && !etArticulo.getText().toString().trim().equals("") && TienePrese(etArticulo.getText().toString()))
			{
				cArtPress = etArticulo.getText().toString();
			}

			Intent i = new Intent(getActivity(), FrmConArtVenta.class);
			i.putExtra("proveedor", "");
			i.putExtra("agevar", oAgente.getVAR());
			i.putExtra("tipo", "");
			i.putExtra("decican", oGeneral.getDeciCan());
			i.putExtra("presentaciones", cArtPress);
			startActivityForResult(i, icodResp);

		}
		catch (Exception e)
		{
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resets the "siCata" and "filtros" flags before opening the catalog. A pick made there is
	 * read back from preferences by pulsadoCatalogo, not from the result intent.
	 */
	public void consultaCatalogo()
	{
		try
		{
			SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

			prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();

			Intent in = new Intent(getActivity(), FrmGridViewCata.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 1);
			bundle.putInt("filtro", 1);
			in.putExtras(bundle);

			startActivityForResult(in, icodResp);
		}
		catch (Exception e)
		{
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Dispatches on request and result codes in order: 3 repaints; result 2 does nothing; 5 with
	 * result 8 reads "codigo" ("FIN" ends the document, "CONTINUA" clears); 4, 5 or icodResp with
	 * RESULT_OK read code and presentation from the extras; 666 is the lot check from FinDOCU;
	 * anything else falls back to the catalog preferences.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Salida or another screen may have closed the database while this fragment was in the
		// background.
		if (db.isOpen() == false)
		{
			AbrirBD();
		}

		if (requestCode == 3)
		{
			mCallback.PintamosLinea(111,db);
		}
		else
		{
			if (resultCode == 2) 
			{
				// Sin acción
			}		
			else 
			{
				if (requestCode == 5 && resultCode == 8)
				{
					// With request code 5 and result 8 the intent must carry "codigo"; a missing
					// extra throws here.
					pcCodArt = intent.getExtras().get("codigo").toString();
					if (pcCodArt.trim().equals("FIN"))
					{
						FinDOCU();
					}
					else
					{
						if (pcCodArt.trim().equals("CONTINUA"))
						{
							Limpia();
						}
					}
				}
				else
				{
					if ((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK)
					{
						pcCodArt = intent.getExtras().get("codigo").toString();
						pcPrese = intent.getExtras().get("prese").toString();

						if (leeArt(pcCodArt, pcPrese))
						{
							if (TestArticulo())
							{
								PintaArticulo();
								DialogoLin("","",0);
							}
							else
							{
								Limpia();
							}
						}
						else
						{
							DialogoAviso("", "Artículo inexistente", "", false);
							Limpia();
						}
					}
					else
					{
						if (requestCode == icodResp && resultCode == Activity.RESULT_OK)
						{
							pcCodArt = intent.getExtras().get("codigo").toString();
							pcPrese = intent.getExtras().get("prese").toString();

							if (leeArt(pcCodArt, pcPrese))
							{
								if (TestArticulo())
								{
									PintaArticulo();
									DialogoLin("","",0);
								}
								else
								{
									Limpia();
								}
							}
							else
							{
								DialogoAviso("", "Artículo inexistente", "", false);
								Limpia();
							}
						}
						else
						{
							if (requestCode == 666)
							{
								// Answer from FrmVPXm started by FinDOCU. On "OK", Barajea assigns
								// lots to the incomplete lines and AcumDifeTRZ checks again:
								// anything still short gives a warning, otherwise FinDOCU2 asks
								// for confirmation. Any other answer keeps a copy through
								// GuardaCopiaX and aborts.
								String cCompleta = intent.getStringExtra("Resultado");
								if (cCompleta.trim().equals("OK"))
								{
									// Ajustamos los números para que salgan las cantidades completas
									Barajea();


									if (AcumDifeTRZ(false))
									{
										DialogoAviso("", "Diferencias en Trazabilidad", "", false);
										Limpia();
									}
									else
									{
										FinDOCU2();
									}
								}
								else
								{
									DialogoAviso("", "Diferencias en Trazabilidad", "Proceso abortado", false);
									gestorTMPXML.GuardaCopiaX(piDeciCan);
									Limpia();
								}
							}
							else
							{
								// A catalog pick arrives through preferences; "catalogo" defaults
								// to true, so a missing key still leads to the lookup of whatever
								// code was read.
								pulsadoCatalogo();
								if (plShCatalogo)
								{
									if (leeArt(pcCodArt, pcPrese))
									{
										if (TestArticulo())
										{
											PintaArticulo();																						
											DialogoLin("","",0);
										}
										else
										{
											Limpia();
										}
									}
									else
									{
										Limpia();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the article picked in the catalog and removes the code keys at once, so a later return
	 * from the catalog can't reuse a stale pick. The "catalogo" flag itself is left in place.
	 */
	public void pulsadoCatalogo()
	{
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcCodArt = prefe.getString("codigoArt", "");
		pcPrese = prefe.getString("presentacion", "");
		plShCatalogo = prefe.getBoolean("catalogo", true);

		prefe.edit().remove("codigoArt").remove("presentacion").commit();
	}

	/**
	 * Clears TmpONE and the fields and always refocuses the article field. Unlike Cancelar it
	 * never ends the document and leaves plBarras, piFoco and the old-line values unchanged.
	 */
	public void Limpia()
	{
		gestorONE.Acerado();
		etArticulo.setText("");
		etPrese.setText("000");
		tvDescripcion.setText("");
		tvRes.setText("");

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etArticulo.requestFocus();
	}

	/**
	 * Sets oArticulo as a side effect; PintaArticulo, DialogoLin, NuevaLinea and RegrabaLinea all
	 * read that field. plCalMaxUV comes from the "MaxUV" preference.
	 */
	private boolean leeArt(String cCodigo, String cDE)
	{
		try
		{
			oArticulo = gestorART.leeArt(cCodigo, cDE, plCalMaxUV);
			return (oArticulo != null);
		}
		catch (Exception e)
		{
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return (false);
		}
	}

	/**
	 * Same pattern for packaging articles: the result lands in oArtEnv, which NuevaLinea and
	 * RegrabaLinea read for tare values.
	 */
	private boolean leeArtEnv(String cCodigo, String cDE)
	{
		try
		{
			oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
			return (oArtEnv != null);
		}
		catch (Exception e)
		{
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return (false);
		}
	}

	private boolean TienePrese(String cCodigo)
	{
		// The code goes through MdShared.LPAD with width 10 before the lookup, so a typed code is
		// compared in the same width as it is stored.
		cCodigo = MdShared.LPAD(cCodigo, 10);
		return (gestorART.TienePrese(cCodigo));
	}

	/**
	 * Returns the number of rows the query yields, not a column value: a query matching two rows
	 * gives 2, none gives 0. A failure while reading the rows gives -1. RegrabaLinea uses it to
	 * check that a line exists.
	 */
	public int ExecuteScalar(String cQuery)
	{
		int iNum = 0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try
		{
			if (cursor.moveToFirst())
			{
				do
				{
					iNum++;
				}
				while (cursor.moveToNext());
			}
			cursor.close();
			return (iNum);
		}
		catch (Exception e)
		{
			cursor.close();
			return (-1);
		}
	}

	/**
	 * Same lookup as Enter in the article field, but plPulsaOK is set so the line dialog knows the
	 * OK button started it.
	 */
	private void PulsaOK()
	{
		if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()))
		{
			this.pcCodArt = etArticulo.getText().toString();
			this.pcPrese = etPrese.getText().toString();

			plPulsaOK = true;

			if (TestArticulo())
			{
				PintaArticulo();
				DialogoLin("","",0);
			}
			else
			{
				Limpia();
			}
		}
		else
		{
			if (etArticulo.getText().toString().trim().length() > 7)
			{
				LeidoScan(etArticulo.getText().toString().trim());
			}
			else
			{
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		}
	}

	DialogoEAN EANDialogo;
	/**
	 * "LeeBarras" takes article, presentation and grouping from the TmpONE row the EAN dialog
	 * filled; a presentation of 7 becomes "007". plBarras tells the line dialog the article came
	 * from a barcode. "Maximo" and "Cancelar" just clear the form.
	 */
	@Override
	public void setOnSubmitListener(String arg, TmpONE oTmpONE,int iUltimoID)
	{
		plTesteandoEAN=false;
		if (arg.trim().equals("LeeBarras"))
		{
			pcCodArt = oTmpONE.getCodArt();
			pcPrese = String.format(Locale.getDefault(), "%03d", oTmpONE.getPress());
			pcAgruBarras = oTmpONE.getAgru();
			plBarras = true;

			if (leeArt(pcCodArt, pcPrese))
			{
				if (TestArticulo())
				{
					PintaArticulo();
					DialogoLin("","",0);
				}
				else
				{
					Limpia();
				}
			}
			else
			{
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		}
		else
		{
			if (arg.trim().equals("Maximo"))
			{
				Limpia();
			}
			else
			{
				if (arg.trim().equals("Cancelar"))
				{
					Limpia();
				}
			}
		}

		// The dialog is dismissed here for every answer, since it was shown as not cancelable.
		EANDialogo.dismiss();
	}

	/**
	 * True while an EAN or barcode choice dialog is open; read by the article focus listener to
	 * hold back the "not found" warning.
	 */
	private boolean plTesteandoEAN;
	/**
	 * Used for scanned codes longer than 15 characters. The dialog gets the database, gestorONE
	 * and General so it can decode the code and stage its data itself.
	 */
	private void DialogoEAN(String cLeido)
	{
		plTesteandoEAN=true;
		
		EANDialogo = new DialogoEAN();

		EANDialogo.mListener = this;
		EANDialogo.setCancelable(false);
		EANDialogo.pcLeido = cLeido;
		EANDialogo.pcYaArticulo = "";
		EANDialogo.piYaPress = 0;
		EANDialogo.db = db;
		EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
		EANDialogo.pcLoteAnt = "0";
		EANDialogo.piDeciCan = oGeneral.getDeciCan();

		EANDialogo.gestorONE = gestorONE;
		EANDialogo.oGeneral = oGeneral;

		EANDialogo.show(getFragmentManager(), "");
	}

	@Override 
	public void setOnSubmitListener(String arg, ReguLin oReguLin)
	{
		if (arg.trim().equals("Grabar"))
		{
			if (NuevaLinea(oReguLin))
			{
				mCallback.PintamosLinea(88,db);
			}
			else
			{
				Aviso("", "Error grabando linea");
			}
		}
		else
		{
			if (arg.trim().equals("ReGrabar"))
			{
				if (RegrabaLinea(oReguLin))
				{
					mCallback.PintamosLinea(999,db);
				}
				else
				{
					Aviso("", "Error grabando linea");
				}
			}
			else
			{
				if (arg.trim().equals("Cancelar"))
				{
				}
			}
		}
		Cancelar();

		if (arg.trim().equals("ReGrabar"))
		{
				mCallback.MoveraSRCD();
		}
		else
		{
			etArticulo.requestFocus();
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * Opens the line dialog for oArticulo. cModi "1" means edit mode and needs the oReguLin field,
	 * which Modifica loads; cSRCD "1" marks the line through plSRCDLin. Any other cModi opens a
	 * new line with zero old values.
	 */
	private void DialogoLin(String cSRCD, String cModi, int iLin)
	{
		ReguDialogFragment ReguDialogo;
		float dSumUnd;	 
		float dSumCan;	

		boolean lContinua;	

		dSumUnd=0;
		dSumCan=0;

		lContinua=true;
		try
		{
			// A situation of 0 asks whether to go on with an inactive article; AvisoYN blocks, so
			// plResul holds the answer on the next line.
			if (oArticulo.getSituacion()==0)
			{
				AvisoYN(oArticulo.getDes(),"Articulo INACTIVO ¿Desea continuar?",getActivity());
				if (plResul==false){lContinua=false;}
			}
				
			if (lContinua==true)
			{
				// Averiguamos nº de uds (neto) de las lineas para ese articulo para pasarle como info al dialog
				String cQuery="SELECT fdReguUnd, fdReguCan, fcReguSigno FROM ReguLin WHERE ReguLin.fcReguArti = ? AND ReguLin.fiReguPress = " + String.format(Locale.getDefault(), "%d",oArticulo.getPrese());
				Cursor c = db.rawQuery(cQuery,new String[] { oArticulo.getCodigo() });
				if (c.moveToFirst())
				{
					do 
					{	
						if (c.getString(2).trim().equals("E"))
						{
							dSumUnd = dSumUnd + c.getFloat(0);
							dSumCan = dSumCan + c.getFloat(1);
						}
						else
						{
							dSumUnd = dSumUnd - c.getFloat(0);
							dSumCan = dSumCan - c.getFloat(1);	 
						}
					}
					while (c.moveToNext());
				}
				c.close();
				
				ReguDialogo= new ReguDialogFragment();
				ReguDialogo.mListener = this;
				ReguDialogo.setCancelable(false);
	
				ReguDialogo.db=db;
				ReguDialogo.gestorAUDI=gestorAUDI;
				ReguDialogo.gestorReguLin=gestorREGULIN;
				ReguDialogo.gestorALMA=gestorALMA;
				ReguDialogo.gestorONE=gestorONE;
				ReguDialogo.pcOrden=pcOrden;
				ReguDialogo.oArticulo=oArticulo;
				ReguDialogo.oGeneral=oGeneral;
				// The first row of TmpONE, which the dialog receives together with gestorONE.
				oTmpONE=gestorONE.leeInd(1);
				ReguDialogo.oTmpONE=oTmpONE;
				ReguDialogo.pcTipoTRZ=pcShTipoTRZ;
				ReguDialogo.pcAgruDef=oAgente.getAgruDef();
				ReguDialogo.pcCodArt=oArticulo.getCodigo();
				ReguDialogo.piPress=oArticulo.getPrese();
				ReguDialogo.pcDes=tvDescripcion.getText().toString();
				ReguDialogo.pcResum=tvRes.getText().toString();
				ReguDialogo.plBarras=plBarras;
				ReguDialogo.pcAgruBarras=pcAgruBarras;
				ReguDialogo.piDeciCan=oGeneral.getDeciCan();
				ReguDialogo.piDeciDto=oGeneral.getDeciDto(); 
				ReguDialogo.piDeciPre=oGeneral.getDeciPre();
				ReguDialogo.piDeciPV=oGeneral.getDeciPV();
				ReguDialogo.pcGenFun=oGeneral.getFun(); 
				ReguDialogo.pcUsuFUN=oAgente.getFUN();
				ReguDialogo.pcUsuREC=oAgente.getREC();
				ReguDialogo.pcUsuVAR=oAgente.getVAR();  
				ReguDialogo.pcUsuNomArt=oAgente.getNomArt();
				ReguDialogo.pcDos="0";
				ReguDialogo.pcGenEnvases=oGeneral.getEnvases();
				ReguDialogo.plHayImg=plHayImg;
				ReguDialogo.pdSumCan=dSumCan;
				ReguDialogo.pdSumUnd=dSumUnd;
				ReguDialogo.plValidadoBoton=plPulsaOK;

				// In edit mode the fields are filled from the stored line, and its old quantities,
				// units and sign are kept both here and in the dialog so RegrabaLinea can later
				// undo them.
				if (cModi.trim().equals("1"))
				{
					ReguDialogo.pcModi="1"; 
					ReguDialogo.piLinea=iLin;
					ReguDialogo.plYaGrabada=true;
					pcCodArt=oReguLin.getcArti();
					pcPrese=String.format(Locale.getDefault(), "%03d",oReguLin.getiPress());
					etArticulo.setText(pcCodArt);
					etPrese.setText(pcPrese); 
					
					if (cSRCD.trim().equals("1"))
					{	 
						ReguDialogo.plSRCDLin=true;
					}
					else
					{
						ReguDialogo.plSRCDLin=false;
					}
					if (oReguLin!=null)
					{
						pdCanAntes=oReguLin.getdCantidad();
						pdUndAntes=oReguLin.getdUnidades();
						pcSignoAntes=oReguLin.getcSigno();
						
						ReguDialogo.oReguLin=oReguLin;
						ReguDialogo.pdUndAntes=oReguLin.getdUnidades();
						ReguDialogo.pdCanAntes=oReguLin.getdCantidad();
						ReguDialogo.pcSignoAntes=oReguLin.getcSigno();	
					}
				}
				else
				{
					ReguDialogo.pcModi="0";
					ReguDialogo.piLinea=0;
					ReguDialogo.plYaGrabada=false;
					ReguDialogo.plSRCDLin=false;
					ReguDialogo.pdUndAntes=0;
					ReguDialogo.pdCanAntes=0;	
				}
				
				ReguDialogo.show(getFragmentManager(), "");
			}
			else
			{
				Cancelar();
			}
		}
		catch (Exception e)
		{
			// Errors are shown with the blocking yes/no dialog; the answer is not used.
			AvisoYN("ERROR (Enlace dialogo)",e.getMessage(),getActivity());
		}
	}
	  
	/**
	 * Writes a new regularization line. First it refreshes the tares of the six packaging kinds
	 * from their articles when General's Envases is not "0"; a code that is empty or "-1" means no
	 * packaging and keeps tare 0 and tare variant "0". Then it takes the next line number, writes
	 * the row, moves warehouse stock and, for traceable articles, writes one ReguLinTRZ row per
	 * TmpONE row. Returns false on any failure, so the caller shows "Error grabando linea".
	 */
	private boolean NuevaLinea(ReguLin oReguLin)
	{ 
		boolean lOK;
		Cursor rdr = null;
		String cComm1;
		String cComm2;
		String cComm3;
		String cComm4;
		String cCommand;
		int iLineaLibre;

		float ldzzEnvAlmTar = 0;
		float ldzzEnvBasTar = 0;
		float ldzzEnvLogTar = 0;
		float ldzzEnvComTar = 0;
		float ldzzEnvCsmTar = 0;
		float ldzzEnvPesTar = 0;
		
		String lczzEnvAlmTav = "0";
		String lczzEnvBasTav = "0";
		String lczzEnvLogTav = "0";
		String lczzEnvComTav = "0";
		String lczzEnvCsmTav = "0";
		String lczzEnvPesTav = "0";


		cComm1="";
		cComm2="";
		cComm3="";
		cComm4="";
		cCommand="";
		iLineaLibre=0;
		lOK=true;
		
		try
		{			
			if (!oGeneral.getEnvases().trim().equals("0")) {
				if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEAlm()))) {
						if (oArtEnv != null) {
							ldzzEnvAlmTar = oArtEnv.getTara();
							lczzEnvAlmTav = oArtEnv.getVArTara(); 
						}
					}
				}

				if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEBas()))) {
						if (oArtEnv != null) {
							ldzzEnvBasTar = oArtEnv.getTara();
							lczzEnvBasTav = oArtEnv.getVArTara();
						}
					}
				}

				if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreELog()))) {
						if (oArtEnv != null) {
							ldzzEnvLogTar = oArtEnv.getTara();
							lczzEnvLogTav = oArtEnv.getVArTara();
						}
					}
				}
				
				if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreECom()))) {
						if (oArtEnv != null) {
							ldzzEnvComTar = oArtEnv.getTara();
							lczzEnvComTav = oArtEnv.getVArTara();
						}
					}
				}
				
				if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreECsm()))) {
						if (oArtEnv != null) {
							ldzzEnvCsmTar = oArtEnv.getTara();
							lczzEnvCsmTav = oArtEnv.getVArTara();
						}
					}
				}
				
				if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEPes()))) {
						if (oArtEnv != null) {
							ldzzEnvPesTar = oArtEnv.getTara();
							lczzEnvPesTav = oArtEnv.getVArTara();
						}
					}
				}
			}

			oReguLin.setdEnvAlmTar(ldzzEnvAlmTar);
			oReguLin.setdEnvBasTar(ldzzEnvBasTar);
			oReguLin.setdEnvLogTar(ldzzEnvLogTar);
			oReguLin.setdEnvComTar(ldzzEnvComTar);
			oReguLin.setdEnvCsmTar(ldzzEnvCsmTar);
			oReguLin.setdEnvPesTar(ldzzEnvPesTar);
		
			oReguLin.setcEnvAlmTav(lczzEnvAlmTav);
			oReguLin.setcEnvBasTav(lczzEnvBasTav);
			oReguLin.setcEnvLogTav(lczzEnvLogTav);
			oReguLin.setcEnvComTav(lczzEnvComTav);
			oReguLin.setcEnvCsmTav(lczzEnvCsmTav);
			oReguLin.setcEnvPesTav(lczzEnvPesTav);
	
			iLineaLibre=gestorREGULIN.LineaNEXT();
			// Line numbers go up to 999; when LineaNEXT gives 1000 or more, a warning is shown and
			// nothing is written.
			if (iLineaLibre>999)
			{
				Aviso("","Máximo numero de lineas ya grabadas");
				lOK=false;
			}
			
			if (lOK==true)
			{	
				int id = gestorREGULIN.siguienteID();
				// Only for the first line of the document (next id 1): an audit record 975 is
				// written with the concept's letter and name from ConceptosMov and the line
				// quantity. If several ConceptosMov rows match, the last one read wins.
				if (id==1)
				{
					String cConcepto="";
					String cLetra="";
					String cQ="SELECT * FROM ConceptosMov WHERE fiCovConcepto = "+oReguLin.getiConcepto();
					Cursor rdr1=db.rawQuery(cQ,null);
					if (rdr1.moveToFirst())
					{
						do
						{
							cConcepto=rdr1.getString(1);
							cLetra=rdr1.getString(2); 

						} while (rdr1.moveToNext());
					}
					rdr1.close();
					
					gestorAUDI.Graba(975, "", 0, 0, 0, "", "", 0, 0, 0, oAgente.getCodigo(), 0,"("+cLetra+") "+ cConcepto.trim() + " " + oReguLin.getdCantidad());
				}
				
				// Numbers are written into the SQL text and text values go as ? parameters. The 18
				// bound values below must stay in the same order as the ? markers: article, unit
				// flag, packaging flag, code and tare variant of each of the six packaging kinds,
				// article type, sign and date.
				cComm1="INSERT INTO ReguLin(fiRegu_Ind, fiReguNum, fiReguLin, fcReguArti, fiReguPress, fcReguSiUnd, fdReguUndCan, fdReguUndTol, fiReguMedi, fdReguTamU, fdReguTamC, fdReguMulti, fdReguUCom, fdReguULog, fdReguULoB, fdReguCalB, fdReguUAlm, fdReguUnd, fdReguCANAlm, fdReguCANBas," +
							"	fdReguCANLog, fdReguCANCom, fdReguCANCsm, fdReguCan, fdReguTara, fcReguSiEnv, fcReguEnvAlmCod, fiReguEnvAlmPrs, fdReguEnvAlmTar, fcReguEnvAlmTaV, fdReguEnvAlmCan, " +
							"fcReguEnvBasCod, fiReguEnvBasPrs, fdReguEnvBasTar, fcReguEnvBasTaV, fdReguEnvBasCan, fcReguEnvLogCod, fiReguEnvLogPrs, fdReguEnvLogTar, fcReguEnvLogTaV, fdReguEnvLogCan, " +
							"fcReguEnvComCod, fiReguEnvComPrs, fdReguEnvComTar, fcReguEnvComTaV, fdReguEnvComCan, fcReguEnvCsmCod, fiReguEnvCsmPrs, fdReguEnvCsmTar, fcReguEnvCsmTaV, fdReguEnvCsmCan, " +
							"fcReguEnvPesCod, fiReguEnvPesPrs, fdReguEnvPesTar, fcReguEnvPesTaV, fdReguEnvPesCan, fcReguTipArt, fiReguConcepto, fcReguSigno, fcReguFecha" + 
							 " ) VALUES ("; 
				cComm2=String.format(Locale.getDefault(), "%d",id)+","+String.format(Locale.getDefault(), "%d",0)+","+String.format(Locale.getDefault(), "%03d",iLineaLibre)+",?,"+ oReguLin.getiPress()+",?,"+MdShared.FloatToString(oReguLin.getdUndCan(), 0)+","+MdShared.FloatToString(oReguLin.getdUndTol(), 4)+","+String.format(Locale.getDefault(), "%d",oReguLin.getiMedida())+","+MdShared.FloatToString(oReguLin.getdTamU(), 6)+","+MdShared.FloatToString(oReguLin.getdTamC(), 6)+","+MdShared.FloatToString(oReguLin.getdMulti(), 2)+","+MdShared.FloatToString(oReguLin.getdUCom(), 0)+","+MdShared.FloatToString(oReguLin.getdULog(),0)+","+MdShared.FloatToString(oReguLin.getdULoB(), 0)+","+MdShared.FloatToString(oReguLin.getdCalB(), 0)+","+MdShared.FloatToString(oReguLin.getdUAlm(), 2)+","+MdShared.FloatToString(oReguLin.getdUnidades(), 0)+"," ;
				cComm3=""; 
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdCANAlm(), 2)+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdCANBas(), 2)+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdCANLog(), 2)+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdCANCom(), 2)+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdCANCsm(), 2)+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdCantidad(), piDeciCan)+","+MdShared.FloatToString(oReguLin.getdTara(), piDeciCan)+",?,";
				
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ String.format(Locale.getDefault(), "%d",oReguLin.getiEnvAlmPrs())+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvAlmTar(),2)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvAlmCan(),piDeciCan)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ String.format(Locale.getDefault(), "%d",oReguLin.getiEnvBasPrs())+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvBasTar(),2)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvBasCan(),piDeciCan)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ String.format(Locale.getDefault(), "%d",oReguLin.getiEnvLogPrs())+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvLogTar(),2)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvLogCan(),piDeciCan)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ String.format(Locale.getDefault(), "%d",oReguLin.getiEnvComPrs())+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvComTar(),2)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvComCan(),piDeciCan)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ String.format(Locale.getDefault(), "%d",oReguLin.getiEnvCsmPrs())+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvCsmTar(),2)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvCsmCan(),piDeciCan)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ String.format(Locale.getDefault(), "%d",oReguLin.getiEnvPesPrs())+",";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvPesTar(),2)+",";
				cComm3=cComm3+ "?,";
				cComm3=cComm3+ MdShared.FloatToString(oReguLin.getdEnvPesCan(),piDeciCan)+",";
				
				cComm3=cComm3+ "?,";
				cComm4=""; 	

				cComm4=cComm4+ String.format(Locale.getDefault(), "%d", oReguLin.getiConcepto()) + ",";
				cComm4=cComm4+ "?,?)";
	
				cCommand=cComm1+cComm2+cComm3+cComm4;
				db.execSQL(cCommand, new Object[] { oReguLin.getcArti(), oReguLin.getcSiUnid(), oReguLin.getcSiEnv(),
						oReguLin.getcEnvAlmCod(), oReguLin.getcEnvAlmTav(), oReguLin.getcEnvBasCod(), oReguLin.getcEnvBasTav(),
						oReguLin.getcEnvLogCod(), oReguLin.getcEnvLogTav(), oReguLin.getcEnvComCod(), oReguLin.getcEnvComTav(),
						oReguLin.getcEnvCsmCod(), oReguLin.getcEnvCsmTav(), oReguLin.getcEnvPesCod(), oReguLin.getcEnvPesTav(),
						oReguLin.getcTipoArt(), oReguLin.getcSigno(), getFechaActual() });
	
				// Sign "E" adds the quantity and units to stock; any other sign sends them
				// negated, so 5 units become -5.
				if (oReguLin.getcSigno().trim().equals("E"))
				{
					gestorALMA.ActuAlmacen(oReguLin.getcArti(),oReguLin.getiPress(), "0", 0, 0, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "V", "R", piDeciCan);
				}
				else
				{
					gestorALMA.ActuAlmacen(oReguLin.getcArti(),oReguLin.getiPress(), "0", 0, 0, "R", 0-oReguLin.getdCantidad(), 0-oReguLin.getdUnidades(), "V", "R", piDeciCan);
				}
	
				// Lots are written only for articles whose Trz is "1" and only when the
				// traceability type is not "0". TmpONE columns used: 4 lot, 5 to 8 dates, 11
				// quantity, 12 units; the lot is padded to 20 characters as in ReguLinTRZ.
				if (oArticulo.getTrz().trim().equals("1") && !pcShTipoTRZ.trim().equals("0"))
				{
					String cComm11="SELECT * FROM TmpONE ORDER BY fiONE_ind";
					rdr=db.rawQuery(cComm11,null);
					if (rdr.moveToFirst())
					{
						do
						{

							// Asked per row so that every lot of the line gets its own sub-number
							// under the same line number.
							int iLineaLibreTRZ=gestorREGULinTRZ.LineaNEXT(iLineaLibre);
							
							cComm11="INSERT INTO ReguLinTRZ(fiTrzuCod, fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab) VALUES ("; 

							String cComm21=String.format(Locale.getDefault(), "%d",0)+","+String.format(Locale.getDefault(), "%d",iLineaLibre)+","+String.format(Locale.getDefault(), "%d",iLineaLibreTRZ)+","
									+ 	MdShared.FloatToString(rdr.getInt(12), 0)+","+MdShared.FloatToString(0, 4)+","+MdShared.FloatToString(rdr.getFloat(11), piDeciCan)+","
										+"?,?,?,?,?)";
								
					
							String cCommand1=cComm11+cComm21;
							db.execSQL(cCommand1, new Object[] { MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8) });

							if (oReguLin.getcSigno().trim().equals("E"))
							{
								gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdr.getString(4),rdr.getString(5),rdr.getString(6),rdr.getString(7),rdr.getString(8),0,0,  0,"R",rdr.getFloat(11), rdr.getInt(12), 0, "V", "R", oGeneral.getDeciCan(),"0");
							}
							else
							{
								gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdr.getString(4),rdr.getString(5),rdr.getString(6),rdr.getString(7),rdr.getString(8),0,0,  0,"R",0-rdr.getFloat(11), 0-rdr.getInt(12), 0, "V", "R", oGeneral.getDeciCan(),"0");
							}
						}
						while (rdr.moveToNext());
					}
					rdr.close();;
					// TmpONE is emptied after its lots are written so the next line starts with no
					// staged lots.
					db.delete("TmpONE",null,null);
				}
			}
		}
		catch (Exception e)
		{
			// The cursor is closed here because an exception skips the close inside the loop.
			if (rdr != null) rdr.close();
			AvisoYN("ERROR (NuevaLinea)",e.getMessage(),getActivity());
			lOK=false;
		}
		return (lOK);
	}
	
	/**
	 * Rewrites an existing line, keyed by its line number. Tares are refreshed as in NuevaLinea,
	 * the row is updated only if the line exists, then stock gets the change and the old lots are
	 * replaced by those now in TmpONE. When no row has that number nothing is written and true is
	 * returned.
	 */
	private boolean RegrabaLinea(ReguLin oReguLin)
	{
		boolean lOK;
		String cComm1;
		String cComm2;
		String cComm3;
		String cCommand;

		float ldzzEnvAlmTar = 0;
		float ldzzEnvBasTar = 0;
		float ldzzEnvLogTar = 0;
		float ldzzEnvComTar = 0;
		float ldzzEnvCsmTar = 0;
		float ldzzEnvPesTar = 0;
		
		String lczzEnvAlmTav = "0";
		String lczzEnvBasTav = "0";
		String lczzEnvLogTav = "0";
		String lczzEnvComTav = "0";
		String lczzEnvCsmTav = "0";
		String lczzEnvPesTav = "0";

		cComm1=""; 
		cComm2=""; 
		cComm3=""; 
		cCommand="";

		lOK=true;
  
		try
		{
			if (!oGeneral.getEnvases().trim().equals("0")) {
				if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEAlm()))) {
						ldzzEnvAlmTar = oArtEnv.getTara();
						lczzEnvAlmTav = oArtEnv.getVArTara();
					}
				}

				if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEBas()))) {
						ldzzEnvBasTar = oArtEnv.getTara();
						lczzEnvBasTav = oArtEnv.getVArTara();
					}
				}

				if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreELog()))) {
						ldzzEnvLogTar = oArtEnv.getTara();
						lczzEnvLogTav = oArtEnv.getVArTara();
					}
				}
				
				if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreECom()))) {
						ldzzEnvComTar = oArtEnv.getTara();
						lczzEnvComTav = oArtEnv.getVArTara();
					}
				}
				
				if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreECsm()))) {
						ldzzEnvCsmTar = oArtEnv.getTara();
						lczzEnvCsmTav = oArtEnv.getVArTara();
					}
				}
				
				if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
					if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d",oArticulo.getPreEPes()))) {
						ldzzEnvPesTar = oArtEnv.getTara();
						lczzEnvPesTav = oArtEnv.getVArTara();
					}
				}
			}

			oReguLin.setdEnvAlmTar(ldzzEnvAlmTar);
			oReguLin.setdEnvBasTar(ldzzEnvBasTar);
			oReguLin.setdEnvLogTar(ldzzEnvLogTar);
			oReguLin.setdEnvComTar(ldzzEnvComTar);
			oReguLin.setdEnvCsmTar(ldzzEnvCsmTar);
			oReguLin.setdEnvPesTar(ldzzEnvPesTar);
		
			oReguLin.setcEnvAlmTav(lczzEnvAlmTav);
			oReguLin.setcEnvBasTav(lczzEnvBasTav);
			oReguLin.setcEnvLogTav(lczzEnvLogTav);
			oReguLin.setcEnvComTav(lczzEnvComTav);
			oReguLin.setcEnvCsmTav(lczzEnvCsmTav);
			oReguLin.setcEnvPesTav(lczzEnvPesTav);
			
			
			String cComm11="SELECT fcReguArti FROM ReguLin WHERE ReguLin.fiReguLin  = "+ String.format(Locale.getDefault(), "%d",oReguLin.getiLin());
			int iNum=ExecuteScalar(cComm11);
			if (iNum>0)
			{
				cComm1 ="UPDATE ReguLin SET fdReguUnd = " + MdShared.FloatToString(oReguLin.getdUnidades(),0);
				
				cComm2 =", fdReguCANAlm = " + MdShared.FloatToString(oReguLin.getdCANAlm(), 2)+ ", fdReguCANBas = " + MdShared.FloatToString(oReguLin.getdCANBas(), 2) 
					+ ", fdReguCANLog = " + MdShared.FloatToString(oReguLin.getdCANLog(), 2)+ ", fdReguCANCom = " + MdShared.FloatToString(oReguLin.getdCANCom(), 2) 
					+ ", fdReguCANCsm = " + MdShared.FloatToString(oReguLin.getdCANCsm(), 2)+ ", fdReguCan = " + MdShared.FloatToString(oReguLin.getdCantidad(), piDeciCan)
					+ ", fdReguTara = " + MdShared.FloatToString(oReguLin.getdTara(), piDeciCan);
				
				cComm2 =cComm2 + ", fcReguSiEnv = ?";
				cComm2 =cComm2 + ", fcReguEnvAlmCod = ?, fiReguEnvAlmPrs = " + String.format(Locale.getDefault(), "%d",oReguLin.getiEnvAlmPrs()) + ", fdReguEnvAlmTar = " + MdShared.FloatToString(oReguLin.getdEnvAlmTar(),2) + ", fcReguEnvAlmTaV = ?, fdReguEnvAlmCan = " + MdShared.FloatToString(oReguLin.getdEnvAlmCan(),piDeciCan);
				cComm2 =cComm2 + ", fcReguEnvBasCod = ?, fiReguEnvBasPrs = " + String.format(Locale.getDefault(), "%d",oReguLin.getiEnvBasPrs()) + ", fdReguEnvBasTar = " + MdShared.FloatToString(oReguLin.getdEnvBasTar(),2) + ", fcReguEnvBasTaV = ?, fdReguEnvBasCan = " + MdShared.FloatToString(oReguLin.getdEnvBasCan(),piDeciCan);
				cComm2 =cComm2 + ", fcReguEnvLogCod = ?, fiReguEnvLogPrs = " + String.format(Locale.getDefault(), "%d",oReguLin.getiEnvLogPrs()) + ", fdReguEnvLogTar = " + MdShared.FloatToString(oReguLin.getdEnvLogTar(),2) + ", fcReguEnvLogTaV = ?, fdReguEnvLogCan = " + MdShared.FloatToString(oReguLin.getdEnvLogCan(),piDeciCan);
				cComm2 =cComm2 + ", fcReguEnvComCod = ?, fiReguEnvComPrs = " + String.format(Locale.getDefault(), "%d",oReguLin.getiEnvComPrs()) + ", fdReguEnvComTar = " + MdShared.FloatToString(oReguLin.getdEnvComTar(),2) + ", fcReguEnvComTaV = ?, fdReguEnvComCan = " + MdShared.FloatToString(oReguLin.getdEnvComCan(),piDeciCan);
				cComm2 =cComm2 + ", fcReguEnvCsmCod = ?, fiReguEnvCsmPrs = " + String.format(Locale.getDefault(), "%d",oReguLin.getiEnvCsmPrs()) + ", fdReguEnvCsmTar = " + MdShared.FloatToString(oReguLin.getdEnvCsmTar(),2) + ", fcReguEnvCsmTaV = ?, fdReguEnvCsmCan = " + MdShared.FloatToString(oReguLin.getdEnvCsmCan(),piDeciCan);
				cComm2 =cComm2 + ", fcReguEnvPesCod = ?, fiReguEnvPesPrs = " + String.format(Locale.getDefault(), "%d",oReguLin.getiEnvPesPrs()) + ", fdReguEnvPesTar = " + MdShared.FloatToString(oReguLin.getdEnvPesTar(),2) + ", fcReguEnvPesTaV = ?, fdReguEnvPesCan = " + MdShared.FloatToString(oReguLin.getdEnvPesCan(),piDeciCan);
				
				cComm2 =cComm2 +", fiReguConcepto = "+String.format(Locale.getDefault(), "%d",oReguLin.getiConcepto())+",";
				cComm2 =cComm2 +" fcReguSigno = ?";
				
				cComm3 = " WHERE ReguLin.fiReguLin  = "+ String.format(Locale.getDefault(), "%d",oReguLin.getiLin());
	
				cCommand=cComm1+cComm2+cComm3;
	
				// 14 bound values in the order of the ? markers: packaging flag, code and tare
				// variant for each of the six kinds, and the sign.
				db.execSQL(cCommand, new Object[] { oReguLin.getcSiEnv(),
						oReguLin.getcEnvAlmCod(), oReguLin.getcEnvAlmTav(), oReguLin.getcEnvBasCod(), oReguLin.getcEnvBasTav(),
						oReguLin.getcEnvLogCod(), oReguLin.getcEnvLogTav(), oReguLin.getcEnvComCod(), oReguLin.getcEnvComTav(),
						oReguLin.getcEnvCsmCod(), oReguLin.getcEnvCsmTav(), oReguLin.getcEnvPesCod(), oReguLin.getcEnvPesTav(),
						oReguLin.getcSigno() });

				// Stock gets the old values together with the new ones: tipo "V" (new sign "E")
				// applies - old + new and tipo "D" (any other sign) + old - new, so the old values
				// go negated when the old sign differs from the new one. That way an edit is applied
				// as a change, not as a second full movement. pcSignoAntes must have been set by
				// DialogoLin in edit mode.
				if (oReguLin.getcSigno().trim().equals("E"))
				{
					if (pcSignoAntes.trim().equals("E"))
					{
						gestorALMA.ActuAlmacen(oReguLin.getcArti(),oReguLin.getiPress(), "0", pdCanAntes, pdUndAntes, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "V", "R", piDeciCan);
					}
					else
					{
						gestorALMA.ActuAlmacen(oReguLin.getcArti(),oReguLin.getiPress(), "0", 0-pdCanAntes, 0-pdUndAntes, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "V", "R", piDeciCan);
					}						
				}
				else
				{
					if (pcSignoAntes.trim().equals("E"))
					{
						gestorALMA.ActuAlmacen(oReguLin.getcArti(),oReguLin.getiPress(), "0", 0-pdCanAntes, 0-pdUndAntes, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "D", "R", piDeciCan);
					}
					else
					{
						gestorALMA.ActuAlmacen(oReguLin.getcArti(),oReguLin.getiPress(), "0", pdCanAntes, pdUndAntes, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "D", "R", piDeciCan);
					}	
				}
				
				if (oArticulo.getTrz().trim().equals("1") && !pcShTipoTRZ.trim().equals("0"))
				{
					// Deshacemos en almacén la trazabilidad grabada antes para la linea
					String cComm12="SELECT * FROM RegulinTRZ WHERE ReguLinTRZ.fiTrzuLin = "+String.format(Locale.getDefault(), "%d",oReguLin.getiLin());
					// Stored lot rows give units in column 3, quantity in column 5 and lot and
					// dates in columns 6 to 10.
					Cursor cursor=db.rawQuery(cComm12,null);
					if (cursor.moveToFirst())
					{
						do
						{
							// Each stored lot is sent negated when old and new signs are both "E"
							// or both not "E", and as stored when they differ; the new sign picks
							// "V" or "D". The last argument "1" marks these calls, while newly
							// written lots use "0".
							if (oReguLin.getcSigno().trim().equals("E"))
							{
								if (pcSignoAntes.trim().equals("E"))
								{
									gestorALMATRZ.ActuAlmaTRZ(oReguLin.getcArti(),oReguLin.getiPress(),cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),0,0,  0,"R", 0-cursor.getFloat(5), 0-cursor.getFloat(3), 0, "V", "R", piDeciCan,"1");
								}
								else
								{
									gestorALMATRZ.ActuAlmaTRZ(oReguLin.getcArti(),oReguLin.getiPress(),cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),0,0,  0,"R",cursor.getFloat(5), cursor.getFloat(3), 0, "V", "R", piDeciCan,"1");
								}
							}
							else
							{
								if (pcSignoAntes.trim().equals("E"))
								{
									gestorALMATRZ.ActuAlmaTRZ(oReguLin.getcArti(),oReguLin.getiPress(),cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),0,0,  0,"R",cursor.getFloat(5), cursor.getFloat(3), 0, "D", "R", piDeciCan,"1");
								}
								else
								{
									gestorALMATRZ.ActuAlmaTRZ(oReguLin.getcArti(),oReguLin.getiPress(),cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),0,0,  0,"R", 0-cursor.getFloat(5), 0-cursor.getFloat(3), 0, "D", "R", piDeciCan,"1");
								}
							}
						}
						while (cursor.moveToNext());
					}
					
					cursor.close();;
					
					// The old lot rows are removed before the staged ones are inserted, so
					// LineaNEXT numbers the new lots of this line from the start.
					cComm12="DELETE FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = "+String.format(Locale.getDefault(), "%d",oReguLin.getiLin());
					db.execSQL(cComm12);

					cComm11="SELECT * FROM TmpONE ORDER BY fiONE_ind";
					Cursor rdr=db.rawQuery(cComm11,null);
					if (rdr.moveToFirst())
					{
						do
						{
							int iLineaLibreTRZ=gestorREGULinTRZ.LineaNEXT(oReguLin.getiLin());
							
							cComm11="INSERT INTO ReguLinTRZ(fiTrzuCod, fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab) VALUES ("; 

							String cComm21=String.format(Locale.getDefault(), "%d",0)+","+String.format(Locale.getDefault(), "%d",oReguLin.getiLin())+","+String.format(Locale.getDefault(), "%d",iLineaLibreTRZ)+","
									+ 	MdShared.FloatToString(rdr.getInt(12), 0)+","+MdShared.FloatToString(0, 4)+","+MdShared.FloatToString(rdr.getFloat(11), piDeciCan)+","
										+"?,?,?,?,?)";
								
					
							String cCommand1=cComm11+cComm21;
							db.execSQL(cCommand1, new Object[] { MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8) });

							// The new sign alone decides the call: "V" for "E", "D" for any other,
							// with the quantity and units as read from TmpONE.
							if (oReguLin.getcSigno().trim().equals("E"))
							{
								if (pcSignoAntes.trim().equals("E"))
								{
									gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdr.getString(4),rdr.getString(5),rdr.getString(6),rdr.getString(7),rdr.getString(8),0,0,  0,"R",rdr.getFloat(11), rdr.getInt(12), 0, "V", "R", oGeneral.getDeciCan(),"0");
								}
								else
								{
									gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdr.getString(4),rdr.getString(5),rdr.getString(6),rdr.getString(7),rdr.getString(8),0,0,  0,"R",rdr.getFloat(11), rdr.getInt(12), 0, "V", "R", oGeneral.getDeciCan(),"0");
								}
							}
							else
							{
								if (pcSignoAntes.trim().equals("E"))
								{
									gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdr.getString(4),rdr.getString(5),rdr.getString(6),rdr.getString(7),rdr.getString(8),0,0,  0,"R",rdr.getFloat(11), rdr.getInt(12), 0, "D", "R", oGeneral.getDeciCan(),"0");
								}
								else
								{
									gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdr.getString(4),rdr.getString(5),rdr.getString(6),rdr.getString(7),rdr.getString(8),0,0,  0,"R",rdr.getFloat(11), rdr.getInt(12), 0, "D", "R", oGeneral.getDeciCan(),"0");
								}
							}
							
						}
						while (rdr.moveToNext());
					}
					rdr.close();;
					db.delete("TmpONE",null,null);
				}
			}
		}	
		catch (Exception e)
		{
			AvisoYN("ERROR (NuevaLinea)",e.getMessage(),getActivity());
			lOK=false;
		}
		return (lOK);
	}
	
	/**
	 * With an empty article field this ends the document through FinDOCU; otherwise it drops every
	 * per-article value, including barcode data and the old-line values, empties TmpONE and
	 * returns focus to the article field.
	 */
	private void Cancelar()
	{
		if (etArticulo.getText().toString().trim().equals(""))
		{
			FinDOCU();
		}
		else
		{
			etArticulo.setText("");
			etPrese.setText("000");
			etPrese.setFocusable(false);
			tvDescripcion.setText("");
			tvRes.setText("");
			tvTacto.setText("");

			plYaArti = false;
			pdCanAntes = 0;
			pdUndAntes = 0;

			piFoco = 1;

			plBarras = false;
			pcAgruBarras = "";

			gestorONE.Acerado();
			oTmpONE = null;

			PonerFoco();
		}
	}

	/**
	 * Routes a scanned code by length: more than 15 characters goes to the EAN dialog; 8, 12, 13
	 * or 14 to the barcode table; other lengths (9 to 11, or 15) just clear the field. Callers
	 * only send codes longer than 7 characters.
	 */
	private void LeidoScan(String cLeido)
	{
		int iLargo = cLeido.length();

		if (iLargo > 15)
		{
			DialogoEAN(cLeido);
		}
		else if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12)
		{
			LeeBarras(cLeido);
		}
		else
		{
			etArticulo.setText("");
			etArticulo.requestFocus();
		}
	}

	/**
	 * Pads the code to 15 characters and counts matches in CODBARR. None gives "not found", one
	 * goes straight to LocalizadoArt with the presentation as three digits (2 becomes "002"), and
	 * several open a choice dialog. pcAgruBarras keeps the grouping of the last matching row.
	 */
	private void LeeBarras(String cCodigo)
	{
		String cArt = "";
		int iPress = 0;

		int iNum = 0;
		String cQuery = "";
		try
		{
			pcAgruBarras = "";
			cCodigo = MdShared.LPAD(cCodigo, 15);

			cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
			Cursor rdr = db.rawQuery(cQuery, new String[] { cCodigo });
			if (rdr.moveToFirst())
			{
				do
				{
					cArt = rdr.getString(2);
					iPress = rdr.getInt(3);
					pcAgruBarras = rdr.getString(4);

					iNum++;
				}
				while (rdr.moveToNext());
			}
			rdr.close();

			if (iNum != 0)
			{
				if (iNum > 1)
				{
					EligeDialogoBarras(cCodigo);
				}
				else
				{
					LocalizadoArt(cArt, String.format(Locale.getDefault(), "%03d", iPress));
				}
			}
			else
			{
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		}
		catch (Exception ex)
		{
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	DialogoBarras BarrDialogo;
	/**
	 * Lets the user choose among articles sharing a barcode; plTesteandoEAN holds back the focus
	 * warning and the answer comes back through setDevolver.
	 */
	private void EligeDialogoBarras(String cBarras)
	{
		plTesteandoEAN=true;
		
		BarrDialogo = new DialogoBarras();

		BarrDialogo.mListener = this;
		BarrDialogo.setCancelable(false);

		BarrDialogo.db = db;
		BarrDialogo.pcBarras = cBarras;
		BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();

		BarrDialogo.show(getFragmentManager(), "");
	}

	@Override
	public void setDevolver(String cResp, String cArt, String cPress)
	{
		plTesteandoEAN=false;
		if (cResp.trim().equals("Y") && !cArt.trim().equals(""))
		{
			LocalizadoArt(cArt, cPress);
		}
		else
		{
			Limpia();
		}

		BarrDialogo.dismiss();
	}

	/**
	 * Shared end of every barcode path: sets plBarras so the line dialog knows the article came
	 * from a barcode, then runs the usual lookup and opens the dialog.
	 */
	private void LocalizadoArt(String cArt, String cPress)
	{
		try
		{
			this.pcCodArt = cArt;
			this.pcPrese = cPress;
			plBarras = true;


			if (leeArt(pcCodArt, pcPrese))
			{
				if (TestArticulo())
				{
					PintaArticulo();
					DialogoLin("","",0);
				}
				else
				{
					Limpia();
				}
			}
			else
			{
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		}
		catch (Exception ex)
		{
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Every gestor wraps the same db, so this must run after AbrirBD and before any lookup.
	 */
	private void CargaGestores()
	{
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorART = new GestorArt(db);
		gestorAUDI = new GestorAuditoria(db);
		gestorREGULIN = new GestorReguLIN(db);
		gestorREGULinTRZ=new GestorReguLinTRZ(db);
		gestorALMA = new GestorAlmacen(db);
		gestorALMATRZ=new GestorAlmacenTRZ(db);
		gestorONE = new GestorTmpONE(db);
		gestorTMPXMA = new GestorTmpXma(db);
		gestorTMPXML = new GestorTmpXml(db);
	}

	private boolean CargaGenerales()
	{
		try
		{
			oGeneral = gestorGEN.leeGeneral();
			return (true);
		}
		catch (Exception e)
		{
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return (false);
		}
	}

	/**
	 * The agent code comes from General, so CargaGenerales must have run first; a missing agent
	 * returns false and the screen closes.
	 */
	private boolean CargaAgente()
	{
		try
		{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return (oAgente != null);
		}
		catch (Exception e)
		{
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return (false);
		}
	}

	/**
	 * Removes the catalog's saved position and filters so the next catalog visit starts fresh.
	 */
	public void DeleteCataPosi()
	{
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro").remove("SubFiltro").remove("posiArt").remove("divCata").remove("famCata").remove("subfCata").remove("posiCata").commit();
	}

	/**
	 * Picks the article order from three flags by priority: "cmdes" gives "1", otherwise "cmcod"
	 * gives "2", otherwise "cmtip" gives "3", and none set keeps "1". For example "cmcod" and
	 * "cmtip" both true give "2".
	 */
	public void leeParametros()
	{
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		boolean lOrd1 = prefe.getBoolean("cmdes", false);
		boolean lOrd2 = prefe.getBoolean("cmcod", false);
		boolean lOrd3 = prefe.getBoolean("cmtip", false);
		pcOrden = "1";
		if (lOrd1 == true)
		{
			pcOrden = "1";
		}
		else
		{
			if (lOrd2 == true)
			{
				pcOrden = "2";
			}
			else
			{
				if (lOrd3 == true)
				{
					pcOrden = "3";
				}
			}
		}
		// FIN ORDEN ATICULOS
		plCalMaxUV = prefe.getBoolean("MaxUV", true);
	}

	/**
	 * Shows the common dialog. With lYesNo the call blocks: Looper.loop runs a nested message loop
	 * until Si or No posts a message whose handler throws RuntimeException, which ends the loop in
	 * the catch below, so the caller reads plResul right after return. Without lYesNo it returns
	 * at once and Aceptar only restores focus.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo)
	{
		try
		{
			if (lYesNo)
			{
				// Created only for a yes/no dialog; the Si and No buttons that use it are hidden
				// otherwise.
				handler = new Handler(new Handler.Callback()
				{
					@Override
					public boolean handleMessage(Message msg)
					{
						throw new RuntimeException();
					}
				});
			}

			customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);

			TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);

			LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

			tvMensa.setText(cMensaje);

			if (lYesNo == false)
			{
				lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			}
			else
			{
				lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
			}

			Button btNo = (Button) customDialog.findViewById(R.id.btNo);
			btNo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					plResul = false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});

			Button btSi = (Button) customDialog.findViewById(R.id.btSi);
			btSi.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					plResul = true;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});

			Button btAcep = (Button) customDialog.findViewById(R.id.btAceptar);
			btAcep.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					customDialog.dismiss();
					PonerFoco();
				}
			});

			customDialog.show();

			if (lYesNo == true)
			{
				try
				{
					Looper.loop();
				}
				catch (RuntimeException e)
				{
					customDialog.dismiss();
				}
			}
		}
		catch (Exception E)
		{
			customDialog.dismiss();
		}
	}

	/**
	 * Does not block: the caller goes on while the dialog is showing. An empty title is replaced
	 * by a fixed one, and closing the dialog restores focus.
	 */
	public void Aviso(String cTitu, String cMensaje)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (cTitu.trim().equals(""))
		{
			builder.setTitle("Teradroid (Ejemplo)");
		}
		else
		{
			builder.setTitle(cTitu);
		}
		builder.setMessage(cMensaje);

		builder.setCancelable(false);
		builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				dialog.dismiss();
				PonerFoco();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Blocking yes/no dialog using the same nested Looper.loop exit as DialogoAviso: each button
	 * stores plResul and posts a message whose handler throws, ending the loop. The answer is
	 * returned and also left in plResul.
	 */
	public boolean AvisoYN(String title, String message, Context context)
	{
		final Handler handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				throw new RuntimeException();
			}
		});

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton("SI", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.setNegativeButton("NO", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.show();

		try
		{
			Looper.loop();
		}
		catch (RuntimeException e)
		{
		}
		return (plResul);
	}

	/**
	 * Aviso does not block, so the activity finishes while the message is being shown.
	 */
	private void CerrarActivity(String cMensa)
	{
		Aviso("", cMensa);
		getActivity().finish();
	}

	/**
	 * Any value other than 2, including 0 before any focus event, focuses the article field.
	 */
	private void PonerFoco()
	{
		switch (piFoco)
		{
			case 1:
				this.etArticulo.requestFocus();	    			
				break;
			case 2:
				this.etPrese.requestFocus();	    			
				break;
			default:
				this.etArticulo.requestFocus();
		}
	}

	/**
	 * Creates a new GestorBD on each call and stores its writable database in db; a failure shows
	 * a toast and returns false.
	 */
	public boolean AbrirBD()
	{
		try
		{
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();

			return (true);
		}
		catch (Exception e)
		{
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return (false);
		}
	}

	/**
	 * Lets the host set plCerrado, which decides whether the focus-gain branch of the article
	 * field listener runs.
	 */
	public void ArrasTrado(boolean lOK)
	{
		plCerrado=lOK;
	}

	/**
	 * Date stored in fcReguFecha: day, month and four-digit year, zero-padded and separated by
	 * slashes.
	 */
	public static String getFechaActual()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String cFecha = sdf.format(new Date());
		return cFecha;
	}

	/**
	 * Commas become dots before parsing, so only whole numbers parse: "12" gives 12, while "1,5",
	 * blank or non-numeric text give 0.
	 */
	private int StringToInteger(String cValor)
	{
		int iRes;
		try
		{
			iRes = Integer.parseInt(cValor.trim().replace(",", "."));
		}
		catch (NumberFormatException nfe)
		{
			iRes = 0;
		}
		return (iRes);
	}
 
	/**
	 * Entry point for editing line iLin: loads the line into oReguLin, which DialogoLin reads in
	 * edit mode, then the article of that line, and opens the dialog with cModi "1". Any missing
	 * piece shows a warning and clears the form.
	 */
	public void Modifica(int iLin)
	{
		try
		{
			oReguLin=gestorREGULIN.leeReguLin(iLin);
			if (oReguLin!=null)
			{
				oArticulo=gestorART.leeArt(oReguLin.getcArti(),  String.format(Locale.getDefault(), "%03d",oReguLin.getiPress()), plCalMaxUV); 
				if (oArticulo!=null)
				{
					pcCodArt=oArticulo.getCodigo();
					pcPrese=String.format(Locale.getDefault(), "%03d",oArticulo.getPrese());
					if (TestArticulo())
					{
						PintaArticulo();
						DialogoLin("0","1",iLin);
					}
					else
					{
						Aviso("Modificación de linea","Test Artículo erróneo");
						Cancelar();
					}
				}
				else
				{
					Aviso("Modificación de linea","Objeto Artículo erróneo");
					Cancelar();
				}
			}
			else
			{
				Aviso("Modificación de linea","Objeto Linea erróneo");
				Cancelar();
			}
		}
		catch(Exception e)
		{
			Aviso("Error",e.getMessage());
		}
	}

	/**
	 * With traceability active and lines whose lots are incomplete, FrmVPXm is opened with request
	 * code 666 and its answer continues in onActivityResult. Otherwise it goes straight to the
	 * final confirmation.
	 */
	private void FinDOCU()
	{
		if (!pcShTipoTRZ.trim().equals("0"))
		{
			if (AcumDifeTRZ(false))
			{
					try
					{
						Intent xm = new Intent(getActivity(), FrmVPXm.class);

						Bundle bundleE = new Bundle();
						bundleE.putString("UsuVar", oAgente.getVAR());
						bundleE.putInt("Recarga", 0);

						xm.putExtras(bundleE);
						startActivityForResult(xm, 666);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			else
			{
				FinDOCU2();
			}
		}
		else
		{
			FinDOCU2();
		}
	}

	/**
	 * The confirmation blocks, so plResul holds the answer; a yes clears the copy through
	 * AceraCopia and closes the screen.
	 */
	private void FinDOCU2()
	{
		DialogoAviso("Abandona regularización","","¿Confirma finalizar regularización?",true);
		if (plResul==true)
		{
			gestorTMPXML.AceraCopia();

			Salida();
		}
	}

	/**
	 * Closes the database and its adapter before finishing the activity.
	 */
	private void Salida()
	{
		if (db != null)
		{
			db.close();
		}
		myBDAdapter.close();
		getActivity().finish();
	}

	/**
	 * Empties TmpXma and TmpXml, then checks every line in line order. For each traceable article
	 * whose lots don't cover the line, it returns true and adds the shortfall per article and
	 * presentation into TmpXma, with the quantity made positive. For example two lines of one
	 * article short by 3 and 2 leave one TmpXma row with 5.
	 */
	private boolean AcumDifeTRZ(boolean lSoloNega)
	{
		boolean lRes=false;
		Cursor rdr2 = null;

		try
		{
			gestorTMPXMA.Acerado();
			gestorTMPXML.Acerado();
			
			String cQuery =	"SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm FROM ReguLin ORDER BY ReguLin.fiReguLin";

			rdr2=db.rawQuery(cQuery,null);
			if (rdr2.moveToFirst())
			{
				do
				{
					if (leeArt(rdr2.getString(0), String.format(Locale.getDefault(), "%03d",rdr2.getInt(1))))
					{
						float dCan = rdr2.getFloat(2);
						float dUnd = rdr2.getFloat(3);
						// Units are cut to an int before the check, so 2.7 units count as 2.
						int iUnd = (int)dUnd;
						int iLin=rdr2.getInt(4);
						
						if (oArticulo.getTrz().trim().equals("1"))
						{
							boolean lMiraTRZ=true;
							if (lMiraTRZ)
							{
								oByRef=gestorREGULinTRZ.LineaTRZCompleta(iLin, dCan, iUnd, rdr2.getFloat(5),oArticulo.getTipArt(),oArticulo.getMult(),oArticulo.getGEsUnd());
								
								if (!oByRef.islValor1())
								{  
									lRes=true;
									float dCanRestoTRZ=oByRef.getdValor1();
									float dUndRestoTRZ=oByRef.getdValor2();
									float dSinRestoTRZ=oByRef.getdValor3();
									if(dCanRestoTRZ<0){dCanRestoTRZ=0-dCanRestoTRZ;}
									
									oTmpXma=gestorTMPXMA.Lee(oArticulo.getCodigo(), oArticulo.getPrese());
									if (oTmpXma==null)
									{
										int iInd = gestorTMPXMA.siguienteID(); 
										String cQ="INSERT INTO TmpXma(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) VALUES (" + iInd + ", ?," + String.format(Locale.getDefault(), "%03d",oArticulo.getPrese()) +" ," + MdShared.FloatToString(dUndRestoTRZ, 0) + " ," + MdShared.FloatToString(dCanRestoTRZ, piDeciCan) + " ," + MdShared.FloatToString(dSinRestoTRZ, piDeciCan) + ")";
										db.execSQL(cQ, new Object[] { oArticulo.getCodigo() });
									}
									else
									{
										dCanRestoTRZ=dCanRestoTRZ+oTmpXma.getCan();
										dUndRestoTRZ= dUndRestoTRZ+oTmpXma.getUnd();
										dSinRestoTRZ= dSinRestoTRZ+oTmpXma.getCanSin();
										String cQ2 = "UPDATE TmpXma SET fdXmaUnd = " + MdShared.FloatToString(dUndRestoTRZ, 0) 
															+ " ,fdXmaCan = " + MdShared.FloatToString(dCanRestoTRZ, piDeciCan)
															+ " ,fdXmaSin = " + MdShared.FloatToString(dSinRestoTRZ, piDeciCan)
															+ " WHERE TmpXma.fcXmaCodigo = ? AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d",oArticulo.getPrese());
										db.execSQL(cQ2, new Object[] { oArticulo.getCodigo() });
									}
								}
							}
						}
					}
				}
				while (rdr2.moveToNext());
			}
			rdr2.close();
		}
		catch (Exception ex)
		{
			if (rdr2 != null) rdr2.close();
			AvisoYN("ERROR (Testeando TRZ)",ex.getMessage(),getActivity());
		}
		
		return(lRes);
	}

	/**
	 * For each traceable line whose lots are short, takes lots from TmpXml for the same article
	 * and presentation until the remaining quantity is covered. Each piece becomes a ReguLinTRZ
	 * row, numbered from 1 per line with units written as 0, and moves lot stock. A TmpXml row
	 * used up exactly is deleted; one used in part keeps its leftover. If the available lots can't
	 * cover the line, AnulaLinea is called for it.
	 */
	private void Barajea()
	{
		float dCan;
		float dUnd;
		float dUndSuma = 0;
		float dCanSuma;
		float dCanDis;
		float dCanGrabar;
		float dCanRestoTRZ;
		float dCanTot;
		
		String cLote;
		String cFeCad;
		String cFeCon;
		String cFeEnv;
		String cFeFab;
		
		int iUnd;
		int iLin;
		int iNumTrz;

		int iNume;
		boolean lNeg;
		boolean lExit=false;
		
		try
		{
			gestorTMPXMA.Acerado();
			String cQuery =	"SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm FROM ReguLin ORDER BY ReguLin.fiReguLin";
			Cursor rdr2=db.rawQuery(cQuery,null);
			if (rdr2.moveToFirst())
			{
				do
				{
					if (leeArt(rdr2.getString(0), String.format(Locale.getDefault(), "%03d",rdr2.getInt(1))))
					{
						if (oArticulo.getTrz().trim().equals("1"))
						{
							lNeg=false;
		
							dCan = rdr2.getFloat(2);
							dUnd = rdr2.getFloat(3);
							iUnd = (int)dUnd;
							iLin=rdr2.getInt(4);
		
							oByRef=gestorREGULinTRZ.LineaTRZCompleta(iLin, dCan, iUnd, rdr2.getFloat(5),oArticulo.getTipArt(),oArticulo.getMult(),oArticulo.getGEsUnd());
							if (!oByRef.islValor1())
							{
								// Estoy suponiendo que los negativos llegan con la cantidad en negativo
								dCanRestoTRZ=oByRef.getdValor1();
								
								String cQ2= "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(), "%03d",oArticulo.getPrese());
								
								dCanTot=0;
								iNume=0;
								// A negative remainder is handled as its absolute value and every
								// piece is written back negated, so lot rows keep the sign of the
								// line.
								if(dCanRestoTRZ<0)
								{
									lNeg=true;
									dCanRestoTRZ=0-dCanRestoTRZ;
								}
								
								Cursor rdr=db.rawQuery(cQ2,new String[] { oArticulo.getCodigo() });
								if (rdr.moveToFirst())
								{
									do
									{
										if (dCanTot<dCanRestoTRZ)
										{
											dCanDis=rdr.getFloat(5);
											if (dCanDis>0)
											{
												// Takes the smaller of what the lot has and what is
												// still missing. For example with 10 missing and
												// lots of 6 and 8, the first gives 6 and is deleted,
												// the second gives 4 and keeps 4, and the total
												// reaches 10.
												if (dCanDis>dCanRestoTRZ-dCanTot)
												{
													dCanSuma=dCanRestoTRZ-dCanTot;
												}
												else
												{
													dCanSuma=dCanDis;
												}
	
												iNume++;
		
												cLote=rdr.getString(6);
												cFeCad=rdr.getString(7);
												cFeCon=rdr.getString(8);
												cFeEnv=rdr.getString(9);
												cFeFab=rdr.getString(10);
												iNumTrz=rdr.getInt(3);
												
												dCanGrabar=dCanSuma;
												if(lNeg){dCanGrabar=0-dCanGrabar;}
												
												String cComm1 = "INSERT INTO ReguLinTRZ(fiTrzuCod, fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab) VALUES ("; 
												String cComm2=String.format(Locale.getDefault(), "%d",0)+","+String.format(Locale.getDefault(), "%d",iLin)+","+String.format(Locale.getDefault(), "%d",iNume)+","
																	+ 	MdShared.FloatToString(dUndSuma, 0)+","+MdShared.FloatToString(0, 4)+","+MdShared.FloatToString(dCanGrabar, piDeciCan)+","
																	+"?,?,?,?,?)";
												String cCommand = cComm1 + cComm2;				
												db.execSQL(cCommand, new Object[] { cLote, cFeCad, cFeCon, cFeEnv, cFeFab });
	
	
												if (!pcShTipoTRZ.trim().equals("0"))
												{
													if (oArticulo.getTrz().trim().equals("1") && !cLote.trim().equals(""))
													{
														ActuExiUnLoteTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),dCanGrabar,(int)dUndSuma,"R",0, 0, "R",MdShared.LPAD(cLote,20),cFeCad,cFeCon,cFeEnv,cFeFab);
													}
												}
												
												if (dCanDis-dCanSuma==0)
												{
													// hemos llegado al numero justo, no sobra nada
													// borramos TmpXml
													cQ2= "DELETE FROM TmpXml WHERE fcXmlCodigo  = ?  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d",oArticulo.getPrese()) + " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d",iNumTrz) + " AND fcXmlLote = ?";
													db.execSQL(cQ2, new Object[] { oArticulo.getCodigo(), cLote });
												}
												else
												{
													// hemos cortado por lo sano, hay cantidad sobrante
													cQ2 = "UPDATE TmpXml SET  fdXmlCan = " + MdShared.FloatToString(dCanDis-dCanSuma, piDeciCan) + " WHERE TmpXml.fcXmlCodigo = ?  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d",oArticulo.getPrese()) + " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d",iNumTrz) + " AND fcXmlLote = ?";
													db.execSQL(cQ2, new Object[] { oArticulo.getCodigo(), cLote });
												}
												dCanTot=dCanTot+dCanSuma;
											}
										}
										else
										{
											// Once the quantity is covered the next row sets lExit
											// and the loop stops; lExit is reset after the loop
											// for the next line.
											lExit=true;
										}
									}
									while (rdr.moveToNext()==true && lExit==false);
								}
								rdr.close();
								lExit=false;
								if (dCanTot<dCanRestoTRZ)
								{
									// HAY QUE BAJARSE LA LINEA
									gestorREGULinTRZ.AnulaLinea(iLin);
								}
							}
						}
					}
				}
				while (rdr2.moveToNext());
			}
			rdr2.close();
		}
		catch (Exception ex)
		{
			AvisoYN("ERROR Barajeando",ex.getMessage(),getActivity());
		}
	
	}
	
	/**
	 * Moves lot stock for one piece assigned by Barajea, using "D" with the quantity and units as
	 * passed; the article code "***" is skipped.
	 */
	private void ActuExiUnLoteTRZ(String cArti,int iPres,float dCan,int iUnd,String cRecu,float dCanAntes,float dUndAntes,String cRecuAntes,String cLote,String cFcad,String cFCon,String cFEnv,String cFab)
	{
		if (!cArti.trim().equals("***"))
		{
			gestorALMATRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,dCan, iUnd, 0, cRecu,dCanAntes, dUndAntes, 0, "D", "R", oGeneral.getDeciCan(),"0");
		}
	}
}
