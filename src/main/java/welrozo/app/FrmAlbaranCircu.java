/*
 * Manages one open circulation note at a time: a header row in ALBCIRCAB for the vehicle set in
 * the general record, and its lines in ALBCIRLIN of article, presentation, loaded quantity and two
 * CRE values. onCreate opens the database, builds the Gestor helpers, reads preferences, the
 * general record and the agent, then finds the header flagged '1' and shows the opening panel or
 * the entry panel. The article and presentation fields resolve the article and call LeerLin, which
 * fills the form for an insert or an update. Confirmation dialogs return through onActivityResult
 * by request code, and impresion fills a temporary print table for FrmImpri.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlbCirCab;
import welrozo.bbdd.GestorAlbCirLin;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorSeriePlus;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.AlbCirCab;
import welrozo.beans.AlbCirLin;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.SeriesPlus;

public class FrmAlbaranCircu extends Activity{
	private EditText etNumAlb, etArt, etPres, etDescri, etCRE, etCargado, etCamion, etVendido, etResto,etCRE2;
	private Button btnOk, btnSalir, btnApertura, btncerrar, btnWS;
	private ImageButton imgLupa;
	private LinearLayout lyNumAlb, lyDatos, lyApertura, lyNext;
	private TextView tvEstado,tvNext;
	private SQLiteDatabase db;
	/**
	 * True while a header with fcAbcAbierta = '1' was found by LeerAlbaranAbi; PintarPantalla uses
	 * it to choose between the opening panel and the entry panel, and TestMENU uses it to enable
	 * the lines menu item.
	 */
	private boolean plAbierto = false;
	private GestorBD myBDAdapter; 
	private General oGeneral;
	private Agente oAgente;
	private Articulo oArticulo;
	private AlbCirCab oAlbCirCab;
	private AlbCirLin oAlbCirLin;
	private SeriesPlus oSeriePlus;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorArt gestorART;
	private GestorAlbCirCab gestorAlbCirCab;
	private GestorAlbCirLin gestorAlbCirLin;
	private GestorSeriePlus gestorSERIEPlus;
	private GestorTmpImp gestorIMP;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the returning screen apart
	 * only by these values, so each must stay distinct from the others, including piRMenImpresion
	 * and piRFrmImpri below.
	 */
	private int piRConsulArt = 1,piRMensajeAper =2,piRMensajeCierr =3,piRHistoALbaranes=4,piRLineasAlbaran=5;
	private int piRMenImpresion=6,piRFrmImpri=7; 
	private String pcAlbCircu="",pcCodArt,pcPrese;
	/**
	 * Filled by LeerLin for an existing line: pdVendido is the quantity sold against this note,
	 * pdRESTO is loaded minus sold, e.g. 5000 loaded and 1200 sold gives 3800.
	 */
	private float pdRESTO=0,pdVendido=0;
	/**
	 * Set by LeerLin when a line already exists for the same note, article and presentation; the
	 * OK button then calls ActualizaLin instead of inserting a new line with GrabarLin.
	 */
	private boolean plModifica=false;
	/**
	 * Menu item ids; because the two items are added in this order, each id also equals the item's
	 * position, which TestMENU relies on when it calls getItem(index).
	 */
	private static final int piHistoricoAlb=0;
	private static final int piLinAlb=1;
    private Menu myMenu=null;
    /**
     * Filled by HistoricoAlb or ConsultaLinAlb just before opening FrmConsAlbCir and passed to it
     * as extras; each of those methods clears both lists first.
     */
    private ArrayList<AlbCirCab> Lista_AlbCab = new ArrayList<AlbCirCab>();
    private ArrayList<AlbCirLin> Lista_AlbLin = new ArrayList<AlbCirLin>();
    private String pcMatricula;
    private int piVehiculo;
    private String pcshEmpresa,pcshDelegacion,pcShLicencia,pcShEmisor,pcShURL,pcCRE;
    private String pcErrWS;
    /**
     * plYaArti is set once LeerLin has loaded a line from a key or result handler, so the
     * focus-loss listener that follows does not load it a second time; any other focus change
     * resets it. plSalir makes the button of the next Aviso dialog finish the activity.
     */
    private boolean plTiempo,plYaArti,plshServicioGPS,plErrWS,plSalir;
    ProgressDialog dialogAs;
    /**
     * Shared with CREWebService, which builds them on its background thread for each call.
     */
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrorDgExiWS=false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
    	setContentView(R.layout.pantalla_albarancircu);
    	etNumAlb = (EditText)findViewById(R.id.etAlbcircu);
    	etCamion = (EditText)findViewById(R.id.etcamion);
        etArt = (EditText)findViewById(R.id.etarticulo);
        etPres = (EditText)findViewById(R.id.etpres);
        etDescri = (EditText)findViewById(R.id.etdescri);
        etCRE = (EditText)findViewById(R.id.etcre);
        etCRE2 =(EditText)findViewById(R.id.etcre2);
        etCargado = (EditText)findViewById(R.id.etcargado);
        etVendido= (EditText)findViewById(R.id.etvendido);
        etResto = (EditText)findViewById(R.id.etresto);
        lyNumAlb = (LinearLayout)findViewById(R.id.lyNumAlb);
        lyDatos =(LinearLayout)findViewById(R.id.lyDatos);
        lyApertura =(LinearLayout)findViewById(R.id.lyApertura);
        lyNext=(LinearLayout)findViewById(R.id.lyNext);
        tvEstado = (TextView)findViewById(R.id.tvestado);
        tvNext = (TextView)findViewById(R.id.tvNext);
        btnOk = (Button)findViewById(R.id.btnOK);  
        btnSalir = (Button)findViewById(R.id.btnSalir);
        btnApertura=(Button)findViewById(R.id.btnapertura);
        btncerrar=(Button)findViewById(R.id.btncerrar);
        imgLupa = (ImageButton)findViewById(R.id.btnbuscar);
        btnWS = (Button)findViewById(R.id.btnwebservice);
        // The button that starts CREWebService is hidden from the start.
        btnWS.setVisibility(View.GONE);
          // Each failed step calls CerrarActivity, which closes the database and shows a dialog
          // that finishes the activity on confirmation; onCreate itself carries on, and plAbierto
          // stays false so the keyboard is hidden at the end.
          if (AbrirBD()){
        	  // Gives the entry fields their defaults ("0" quantities, "000" presentation) before
        	  // anything reads them.
        	  Limpia(true);
    		  CargaGestores();
    		  // Must run before PintarPantalla and the line queries, which parse pcShEmisor with
    		  // Integer.parseInt.
    		  leeParametros();
    			if (CargaGenerales()){
    			    if (CargaAgente()){	
    			    	
    			    	piVehiculo=oGeneral.getVeh();
    			    	// A vehicle number of 0 in the general record means no truck is assigned,
    			    	// and the screen cannot be used.
    			    	if (piVehiculo==0){
    		        		CerrarActivity("No hay camion asignado");
    		        	}else{
        				   	LeerDatosVehiculo(piVehiculo);
        					
        					// Loads oAlbCirCab when an open header exists; its TestMENU call does
        					// nothing yet because the options menu is created later.
        					plAbierto = LeerAlbaranAbi();
      				   	  	etArt.setPadding(5, 0, 5, 0);
      				   	  	etCRE.setPadding(5, 0, 5, 0);
      				   	etCRE2.setPadding(5, 0, 5, 0);
      				   	  	etCargado.setPadding(5, 0, 5, 0);
      				   	  	etCRE.setInputType(InputType.TYPE_CLASS_TEXT);
      				   	  etCargado.setInputType(InputType.TYPE_CLASS_NUMBER);
      				   	  	Eventos();	
      				   	  	
      					    	// Outside EAN mode the article field gets a numeric keypad only
      					    	// when the character at index 6 of the general plus string is "0";
      					    	// e.g. a string whose seventh character is "0" gives
      					    	// TYPE_CLASS_NUMBER, any other gives text. The string must be at
      					    	// least seven characters long for substring(6, 7).
      					    	if (!FrmStart.lshEan){
      				    		  if (oGeneral.getPlus().substring(6, 7).equals("0")){
      				    			  etArt.setInputType(InputType.TYPE_CLASS_NUMBER);
      				    		  }else{
      				    			  etArt.setInputType(InputType.TYPE_CLASS_TEXT);
      				    		  }
      				    	  }else{
      				    		  etArt.setInputType(InputType.TYPE_CLASS_TEXT);
      				    	  }      					  
        				   	  PintarPantalla();    				   	
    		        	}	        	
    			    }else{
    	        		CerrarActivity("Agente "+ oGeneral.getAge()+" no encontrado");
    	        	}
    			}else{
            		CerrarActivity("Error cargando generales");
            	}
        }else{
        	CerrarActivity("No exite Base de Datos");
        }
        // With no open note the entry panel is hidden, so there is nothing to type into.
        if (!plAbierto){
        	OcultaTeclado();
        }   
    }
	
	/**
	 * The history item is always enabled; the lines item needs an open note because ConsultaLinAlb
	 * reads oAlbCirCab. The null check covers calls made before onCreateOptionsMenu has stored the
	 * menu.
	 */
	private void TestMENU(){
		if (myMenu!=null){
			myMenu.getItem(piHistoricoAlb).setEnabled(true);
			if (plAbierto){
	    		myMenu.getItem(piLinAlb).setEnabled(true);
	    	}else{
	    		myMenu.getItem(piLinAlb).setEnabled(false);
	    	}			
		}
	}    
    private void Eventos(){
    	// Clears the form and opens the article search; the chosen article comes back under
    	// piRConsulArt.
    	imgLupa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Limpia(true);
				ConsultaArticulos();				
			}   		
    	});	
		// When the article field loses focus with text in it: a found article with presentations
		// moves focus to the presentation field; a found article without them fixes presentation
		// "000", stores both codes and loads the line through LeerLin. If the article is not
		// found, presentation is still "000" and the code has presentations, focus is routed to
		// the presentation field instead.
		etArt.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
	  		public void onFocusChange(View v, boolean hasFocus){
	  			try {
	  				if(!hasFocus && !plYaArti  && !etArt.getText().toString().trim().equals("")){
	  					if (leeArt(etArt.getText().toString(),etPres.getText().toString())){
	  						if (TienePrese(etArt.getText().toString())){
	  							etPres.setFocusableInTouchMode(true);
	  							etPres.setFocusable(true);
	  							etPres.requestFocus();
	  						}else{
	  							etPres.setFocusable(false);
	  							etPres.setText("000"); 
	  							pcCodArt = etArt.getText().toString();
	  							pcPrese = etPres.getText().toString();	  		
	  							etArt.setNextFocusDownId(R.id.etcre); 
	  							LeerLin();
	  							plYaArti = true;	
	  						}
	  					}else{
	  						if (etPres.getText().toString().equals("000") && TienePrese(etArt.getText().toString())){
	  							etArt.setNextFocusDownId(R.id.etPrese);
  						    }
	  					}
	  				}else{
	  					plYaArti=false;
	  				}
	  			if (hasFocus) VerTeclado2();
	  			}catch(Exception e){
   				  Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
   			  }	
	  		}
	  	});
		// Enter repeats the focus-loss logic, but an unknown article without presentations opens
		// FrmMensaje with the code and the presentation padded to three digits, e.g. presentation
		// "7" shows as "ABC/007", then clears the form. Enter is consumed only when the field has
		// text, so on an empty field it passes through.
		etArt.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event){
				try
				{   
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) ){
							if (!etArt.getText().toString().trim().equals("")){
								if (leeArt(etArt.getText().toString(),etPres.getText().toString())){
	  								if (TienePrese(etArt.getText().toString())){
	  									etPres.setFocusableInTouchMode(true);
	  									etPres.setFocusable(true);
	  									etPres.requestFocus();
	  								}else{
	  									etPres.setFocusable(false);
	  									etPres.setText("000");
	  									pcCodArt = etArt.getText().toString();
	  									pcPrese = etPres.getText().toString();	  		
	  									etArt.setNextFocusDownId(R.id.etcre); 
	  									LeerLin();
	  									plYaArti = true;
	  								}
	  							}else{
	  								if(TienePrese(etArt.getText().toString())){	
										etArt.setNextFocusDownId(R.id.etPrese);
										etPres.setFocusableInTouchMode(true);
		  								etPres.setFocusable(true);
		  								etPres.requestFocus();
									}else{
										Intent i = new Intent(v.getContext(), FrmMensaje.class);
			   						    i.putExtra("titulo", "AVISO");
			   						    i.putExtra("tv1", "Articulo inexistente");
			   						    // Integer.parseInt throws on non-numeric text; the catch
			   						    // below turns that into a toast.
			   						    i.putExtra("tv2", etArt.getText() + "/"+ String.format(Locale.getDefault(), "%03d",Integer.parseInt(etPres.getText().toString())));
			   						    i.putExtra("tv3", "");
			   						    i.putExtra("Ventana", "FrmAlbaranCircu");	
			   						    startActivity(i);
			   						    Limpia(true);	
									}
	  							}
								return true;
							}else{
								return false;
							}
					}else{
						return false;
					}
				}catch(Exception e){
					  Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
					  return false;
				  }
			 } 
		});	
		// Losing focus on the presentation field checks the article and presentation pair: a match
		// stores both codes and loads the line, a miss shows the not-found message and clears the
		// article and presentation.
		etPres.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
	  		public void onFocusChange(View v, boolean hasFocus){
	  			if (!hasFocus && !plYaArti && !etArt.getText().toString().trim().equals("") ){	
	  				if (leeArt(etArt.getText().toString(),etPres.getText().toString())){	  					
	  					pcCodArt = etArt.getText().toString();
						pcPrese = etPres.getText().toString();
						etPres.setNextFocusDownId(R.id.etcre);
						LeerLin();
						plYaArti = true;
	  				}else{
	  					Intent i = new Intent(v.getContext(), FrmMensaje.class);
						i.putExtra("titulo", "AVISO");
						i.putExtra("tv1", "Articulo inexistente");
						i.putExtra("tv2", etArt.getText() + "/"+  String.format(Locale.getDefault(), "%03d", MdShared.StringToInteger(etPres.getText().toString())));
						i.putExtra("tv3", "");
						i.putExtra("Ventana", "FrmAlbaranCircu");					
						startActivity(i);
						Limpia(true);
	  				}	  				
	  			}else{
	  				plYaArti=false;
	  			}
	  		}
	  	});
		// Enter on the presentation field does the same as its focus loss, and also rewrites the
		// field to three digits after MdShared.StringToInteger, e.g. "7" becomes "007". Enter is
		// consumed whenever the article field has text.
		etPres.setOnKeyListener(new EditText.OnKeyListener(){
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event){
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && !etArt.getText().toString().trim().equals("") ){
					if (leeArt(etArt.getText().toString(),etPres.getText().toString())){
						pcCodArt = etArt.getText().toString();
						pcPrese = etPres.getText().toString();
						etPres.setText(String.format(Locale.getDefault(), "%03d", MdShared.StringToInteger(pcPrese)));
						etPres.setNextFocusDownId(R.id.etcre);
						LeerLin();
						plYaArti = true;
					}else{
						Intent i = new Intent(v.getContext(), FrmMensaje.class);
						i.putExtra("titulo", "AVISO");
						i.putExtra("tv1", "Articulo inexistente");
						i.putExtra("tv2", etArt.getText() + "/"+  String.format(Locale.getDefault(), "%03d",MdShared.StringToInteger(etPres.getText().toString())));
						i.putExtra("tv3", "");
						i.putExtra("Ventana", "FrmAlbaranCircu");					
						startActivity(i);
						Limpia(true);
					}
				        return true;
				 }else{
					 return false;
			}
		}});
		// Enter in the CRE field is consumed while a loaded quantity is present, so it does not
		// move focus on.
		etCRE.setOnKeyListener(new EditText.OnKeyListener(){
			public boolean onKey(View arg0, int KeyCode, KeyEvent event){
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyCode == KeyEvent.KEYCODE_ENTER)){
						if(!etCargado.getText().toString().trim().equals("")){
							
							return true;
						}else{
							return false;
						}											
				}else{
					return false;
				}			
			}
		});
		
		etCRE.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				etCRE.getText().toString().trim().length();
			}		
		});
		
		// Enter on a non-empty loaded quantity moves focus to the CRE field and hides the
		// keyboard.
		etCargado.setOnKeyListener(new EditText.OnKeyListener(){
			public boolean onKey(View arg0, int KeyCode, KeyEvent event){
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyCode == KeyEvent.KEYCODE_ENTER)){
					if(!etCargado.getText().toString().trim().equals("")){
						etCRE.requestFocus();
						OcultaTeclado();
						return true;
					}else{
						return false;
					}											
				}else{
					return false;
				}			
			}
		});
		// Calling setText inside afterTextChanged runs this watcher again, but the new text ends
		// with '.' so it stops there; e.g. "12#" becomes "12." with the cursor put back at the
		// end.
		etCargado.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) 
			{
				// '#' typed on the numeric keypad becomes the decimal point
				if ((etCargado.getText().toString().trim().length()>0) && (etCargado.getText().toString().charAt(s.length()-1)=='#')) 
			    {  
			        String mm=s.toString().substring(0, s.length()-1) + ".";
			        etCargado.setText(mm);
			        etCargado.setSelection(etCargado.length());  
			   }	
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				
			}		
		});		
		// Whenever the check field changes, e.g. when LeerLin fills it, the cursor of the CRE
		// field is moved to its end.
		etCRE2.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s){
				etCRE.setSelection(etCRE.getText().length()); 
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){}	
		});
		
		// Acts only on an empty form; otherwise it just clears the form. With lines, the open note
		// is written to the print table in its non-final layout and, if the header is still
		// flagged "1", the user is asked whether to print, which is handled under piRMenImpresion.
		// Without lines the empty open header is deleted, the database closed and the activity
		// finished.
		btnSalir.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if( etArt.getText().toString().trim().equals("") && etDescri.getText().toString().trim().equals("")){
					if(HayLineas()){
						impresion(oAlbCirCab.getcCodigo() ,oAlbCirCab.getiEje() , oAlbCirCab.getiTer() ,oAlbCirCab.getdNum(), false);
						if  (oAlbCirCab.getcSWOpen().trim().equals("1")){								
							Intent i = new Intent(v.getContext(), FrmMensaje.class);
							i.putExtra("titulo", "AVISO");
							i.putExtra("tv1", "¿Desea Imprimir Albaran de circulacion?");
							i.putExtra("tv2", oAlbCirCab.getcCodigo());
							i.putExtra("tv3", "");
							i.putExtra("Ventana", "FrmAlbaranCircuYN");								    
							startActivityForResult(i, piRMenImpresion);
						}
					}else{	
						BorrarAlbaran();
						if (db != null) db.close();
						myBDAdapter.close();
						finish();
					}
				}else{
					Limpia(true);
				}
			}	
		});
		// A yes answer (RESULT_OK) inserts a new header through GrabarCabe; a cancel finishes the
		// activity.
		btnApertura.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), FrmMensaje.class);
				i.putExtra("titulo", "AVISO");
				i.putExtra("tv1", "¿Desea aperturar Albaran de circulacion?");
				i.putExtra("tv2", "");
				i.putExtra("tv3", "");
				i.putExtra("Ventana", "FrmAlbaranCircuYN");								    
				startActivityForResult(i, piRMensajeAper);
			}	
		});
		// Checks run in this order: article, description, a CRE of exactly 21 characters after
		// trimming, then a non-empty check value. A 20-character CRE is rejected with the cursor
		// left at its end. plModifica then chooses between update and insert.
		btnOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (!etArt.getText().toString().trim().equals("")){
					if (!etDescri.getText().toString().trim().equals("")){
						if (!etCRE.getText().toString().trim().equals("") && etCRE.getText().toString().trim().length()==21){
							if (!etCRE2.getText().toString().trim().equals("")){
								if (plModifica){
									ActualizaLin();	
								}else{
									GrabarLin();
								}
								etArt.requestFocus();
							}else{
								Aviso("","Error CRE check ");
							}					
						}else{
							Aviso("","Error CRE debe contener 21 digitos ");
							etCRE.requestFocus();
							etCRE.setSelection(etCRE.getText().length());
						}
					}else{
						Aviso("","Falta Descripcion ");
						etArt.requestFocus();
					}
				}else{
					etArt.requestFocus();
					Aviso("","Falta codigo de Articulo");
				}
			}	
		});
		// A yes answer closes the note through CerrarAlbaran; a cancel only clears the form.
		btncerrar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), FrmMensaje.class);
				i.putExtra("titulo", "AVISO");
				i.putExtra("tv1", "¿Desea Cerrar albaran " + oAlbCirCab.getcCodigo() +" ?");
				i.putExtra("tv2", "");
				i.putExtra("tv3", "");
				i.putExtra("Ventana", "FrmAlbaranCircuYN");								    
				startActivityForResult(i, piRMensajeCierr);
			}	
		});
		// Runs the SOAP call off the UI thread; its onPostExecute writes the result into the CRE
		// field.
		btnWS.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CREWebService ws = new CREWebService();
	    		ws.execute();	
			}	
		});
    }
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
	  super.onActivityResult(requestCode, resultCode, data);
	  // The search returns the code and the presentation; they go through the same article and
	  // presentation logic as the Enter handler on the article field.
	  if (requestCode == piRConsulArt){
		  if (resultCode == RESULT_OK){
			  pcCodArt = data.getExtras().get("codigo").toString();
			  pcPrese = data.getExtras().get("prese").toString();
			  etArt.setText(pcCodArt);
			  etPres.setText(pcPrese);
			  leeArt(pcCodArt, pcPrese);
			  if (leeArt(etArt.getText().toString(),etPres.getText().toString())){
	  					if (TienePrese(etArt.getText().toString())){
	  						etPres.setFocusableInTouchMode(true);
	  						etPres.setFocusable(true);
	  						etPres.requestFocus();
	  					}else{
	  						etPres.setFocusable(false);
	  						etPres.setText("000"); 
	  						pcCodArt = etArt.getText().toString();
	  						pcPrese = etPres.getText().toString();	  		
	  						etArt.setNextFocusDownId(R.id.etcre); 
	  						LeerLin();
	  						plYaArti = true;
	  					}
	  				}else{
		  				if (etPres.getText().toString().equals("000")){
		  					if (TienePrese(etArt.getText().toString()))etArt.setNextFocusDownId(R.id.etPrese);
	  						
	  					}
	  				}
			  
		  }
	  }
	  // After the header is inserted it is read back so oAlbCirCab and plAbierto point to it
	  // before the screen is repainted.
	  if (requestCode == piRMensajeAper){
		  if (resultCode == RESULT_OK){
			  etArt.requestFocus();
			  GrabarCabe();
			  plAbierto = LeerAlbaranAbi();
			  PintarPantalla();	
			  getCurrentFocus();
		      VerTeclado2();
		      etArt.setPadding(5, 0, 5, 0);
		  }else if (resultCode == RESULT_CANCELED){
			  if (db != null) db.close();
			  myBDAdapter.close();
			  finish();
			  
		  }
	  }
	  if (requestCode == piRMensajeCierr){
		  if (resultCode == RESULT_OK){
			  CerrarAlbaran();
		  }else if (resultCode == RESULT_CANCELED){
			  Limpia(true);
		  }
	  }
	  // An Abierta value of "1" prints the open layout (lFin false); any other value prints the
	  // final layout with sold quantities. The print table is built first, then the print question
	  // is asked.
	  if (requestCode == piRHistoALbaranes){
		  if (resultCode == RESULT_OK){
				String cCodigo=data.getExtras().get("Codigo").toString();
				int iEjer=data.getExtras().getInt("Ejercicio");
				int iTerm=data.getExtras().getInt("Terminal");
				float dNum=data.getExtras().getFloat("Numero");
				String cAbierta=data.getExtras().get("Abierta").toString(); 
				boolean lFin=false;
				if(cAbierta.trim().equals("1")) lFin=false; else lFin=true;
				impresion(cCodigo ,iEjer , iTerm ,dNum, lFin);
				Intent i = new Intent(this, FrmMensaje.class);
				i.putExtra("titulo", "AVISO");
				i.putExtra("tv1", "¿Desea Imprimir Albaran de circulacion?");
				i.putExtra("tv2", cCodigo);
				i.putExtra("tv3", "");
				i.putExtra("Ventana", "FrmAlbaranCircuYN");								    
				startActivityForResult(i, piRMenImpresion);
				
		  }else if (resultCode == RESULT_CANCELED){ 
			  Limpia(true);
		  }
	  }
	  // Loads the chosen line's article and presentation into the form so it can be edited; a
	  // successful load without presentations reaches LeerLin, which sets plModifica for the
	  // update.
	  if (requestCode == piRLineasAlbaran){
		  if (resultCode == RESULT_OK){
			Limpia(true);
			pcCodArt = data.getExtras().get("ARTI").toString();
			pcPrese = data.getExtras().get("PRES").toString();
			leeArt(pcCodArt, pcPrese);
			etArt.setText(pcCodArt);
			etPres.setText(pcPrese);
			if (leeArt(etArt.getText().toString(),etPres.getText().toString())){
	  					if (TienePrese(etArt.getText().toString())){
	  						etPres.setFocusableInTouchMode(true);
	  						etPres.setFocusable(true);
	  						etPres.requestFocus();
	  					}else{
	  						etPres.setFocusable(false);
	  						etPres.setText("000"); 
	  						pcCodArt = etArt.getText().toString();
	  						etArt.setNextFocusDownId(R.id.etcre); 
	  						LeerLin();
	  						plYaArti = true;
	  					}
	  				}else{
		  				if (etPres.getText().toString().equals("000")){
		  					if (TienePrese(etArt.getText().toString()))etArt.setNextFocusDownId(R.id.etPrese);
	  						
	  					}
	  				}    
		  }else if (resultCode == RESULT_CANCELED){ 
			  Limpia(true);
		  }
	  }
	  // Yes opens FrmImpri in circulation note mode, which prints the rows impresion wrote; no
	  // closes the database and finishes.
	  if (requestCode == piRMenImpresion){
		  if (resultCode == RESULT_OK){		    
			    Intent i = new Intent(getApplicationContext(), FrmImpri.class);
			    i.putExtra("lAlbCir", true);
			    startActivityForResult(i,piRFrmImpri);
		  }else if (resultCode == RESULT_CANCELED){ 
			  if (db != null) db.close();
			  myBDAdapter.close();
			  finish();
		  }
	  }
	  // Whatever FrmImpri returns, the database is closed and the activity ends.
	  if (requestCode == piRFrmImpri){		  
		  	if (db != null) db.close();
			myBDAdapter.close();
			finish();
	  }
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids piHistoricoAlb and piLinAlb are added first and second, so they match the positions
		// TestMENU reads.
		menu.add(Menu.NONE, piHistoricoAlb, Menu.NONE, "Historico Albaranes");
		menu.add(Menu.NONE, piLinAlb, Menu.NONE, "Lineas Albaran");		
		myMenu = menu;
		TestMENU();
		return super.onCreateOptionsMenu(menu);
	}
 
	/**
	 * Atencion a los eventos del menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		try	{	    
			switch (item.getItemId())
			{
		   		// HistoricoAlb clears Lista_AlbLin and fills only headers, so the history screen
		   		// receives every header and an empty line list.
		   		case piHistoricoAlb:
		   			HistoricoAlb();
		   			if (Lista_AlbCab!=null){
		   				Intent i = new Intent(getApplicationContext(), FrmConsAlbCir.class);
		   				i.putExtra("historico", true);
		   				i.putExtra("arraAlb", Lista_AlbCab);
		   				i.putExtra("arraAlbLin", Lista_AlbLin);
		   				startActivityForResult(i, piRHistoALbaranes);
		   			}else{
		   				Aviso("Aviso" ,"No Existen Albaranes de circulacion");
		   			}
		   			return true;
		   		// ConsultaLinAlb clears the header list and reads the lines of the open note; this
		   		// item is enabled only while plAbierto is true, which keeps oAlbCirCab set.
		   		case piLinAlb:
		   			ConsultaLinAlb();
		   			Intent i2 = new Intent(getApplicationContext(), FrmConsAlbCir.class);
		   			i2.putExtra("historico", false);
		   			i2.putExtra("arraAlbLin", Lista_AlbLin);
		   			i2.putExtra("arraAlb", Lista_AlbCab);
		   			startActivityForResult(i2, piRLineasAlbaran);
		   			return true;		   	
			}
		}
		catch(Exception e){
			Toast.makeText(this, "OptionsItemSelected " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * The open state shows the note number and the entry panel; the closed state shows the opening
	 * panel and a preview of the next number. The close button is enabled only when the current
	 * header has lines.
	 */
	private void PintarPantalla(){
		if (plAbierto){
			lyNext.setVisibility(View.GONE);
			lyNumAlb.setVisibility(View.VISIBLE);
			lyApertura.setVisibility(View.GONE);
			lyDatos.setVisibility(View.VISIBLE);
			tvEstado.setText("(ABIERTO)");
		}else{
			lyNext.setVisibility(View.VISIBLE);
			ProximoAlb();
			lyNumAlb.setVisibility(View.GONE);
			lyApertura.setVisibility(View.VISIBLE);
			lyDatos.setVisibility(View.GONE);		
			tvEstado.setText("(CERRADO)");
		}
		etCamion.setText(pcMatricula);
		if (oAlbCirCab !=null) etNumAlb.setText(oAlbCirCab.getcCodigo());
		if (HayLineas()){
			btncerrar.setEnabled(true);
			VerTeclado2();
		}else{
			btncerrar.setEnabled(false);
		}
		etArt.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etArt, InputMethodManager.SHOW_IMPLICIT);
	}
	/**
	 * Builds the preview as the emitter in two digits followed by LeeNext("A") in seven digits
	 * with no decimals, e.g. emitter "3" and 125 give "030000125". A non-numeric emitter is caught
	 * and leaves the preview unchanged.
	 */
	private void ProximoAlb(){
		try
		{   
			String cNext =String.format(Locale.getDefault(), "%02d",Integer.parseInt(pcShEmisor)) ;
			cNext= cNext +  String.format(Locale.getDefault(), "%07.0f", gestorSERIEPlus.LeeNext("A"));
			tvNext.setText(cNext);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reads column index 2 of the vehicle row, or an empty string when there is no row. It always
	 * overwrites pcMatricula, including when impresion calls it for a printed header's vehicle.
	 */
	private String LeerDatosVehiculo (int iVehiculo){
		pcMatricula="";
	    String cQuery = "SELECT * FROM VEHICU WHERE fiVehCod = " + iVehiculo;
        Cursor cur = db.rawQuery(cQuery, null);
        if (cur.moveToFirst()) pcMatricula = cur.getString(2);
        cur.close();
        return pcMatricula;
	}
	
	/**
	 * The number is the series "A" counter plus one, or 1 when the series is missing; the code is
	 * the emitter in two digits plus that number in seven, e.g. emitter 3 and counter 41 give
	 * number 42 and code "030000042". The counter itself is advanced only when the note is closed.
	 */
	private void GrabarCabe(){
		String cAbcCod, cAbcAbierta, cAbcFecha;
        int iAbcEje, iAbcTermi, iAbcVehiculo=0,id ;
        float dAbcNumero=0, dAbcKM;
        try{
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());	
			oSeriePlus =new SeriesPlus();
    		oSeriePlus = gestorSERIEPlus.LeeSerie("A");
    		if (oSeriePlus != null){
    			dAbcNumero = oSeriePlus.getdConta();
    		}
    		id=gestorAlbCirCab.siguienteID();
    		cAbcCod = String.format(Locale.getDefault(), "%02d",Integer.parseInt(pcShEmisor));
            dAbcNumero = dAbcNumero + 1;
            cAbcCod = cAbcCod + String.format(Locale.getDefault(), "%07.0f", dAbcNumero);
            
            cAbcAbierta = "1";
            cAbcFecha = sdf.format(new Date());
       
            iAbcEje = oGeneral.getEje();
            iAbcTermi = Integer.parseInt(pcShEmisor);
            iAbcVehiculo = piVehiculo;
            dAbcKM = 0;
        	String cQuery = "INSERT INTO ALBCIRCAB (fiAbc_Ind, fcAbcCod, fiAbcEje, fiAbcTermi,  fdAbcNumero, fcAbcAbierta, fiAbcVehi, fcAbcFecha, fdAbcKM) VALUES (" +
              String.format(Locale.getDefault(),"%d",id) + ",'" + cAbcCod + "'," +
              String.format(Locale.getDefault(),"%04d",iAbcEje) + "," + String.format(Locale.getDefault(),"%d",iAbcTermi)+ "," +
              dAbcNumero + ",'" + cAbcAbierta + "',"+ iAbcVehiculo + ",'" + cAbcFecha + "'," + dAbcKM + ")";
			db.execSQL(cQuery);
        } catch (Exception e) {
            Toast.makeText(this, "GrabarCabe() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }     
	}
	/**
	 * Takes the first header flagged '1', mapping the columns by position into the AlbCirCab
	 * constructor. When none is found oAlbCirCab keeps whatever it held before and false is
	 * returned.
	 */
	private boolean LeerAlbaranAbi(){
		boolean lRes = false;
        try {
        	String cQuery = "SELECT * FROM ALBCIRCAB  WHERE fcAbcAbierta = '1'";
        	Cursor cQ = db.rawQuery(cQuery, null);
            if (cQ.moveToFirst()) {
            	oAlbCirCab = new AlbCirCab( cQ.getInt(0), cQ.getString(1), cQ.getInt(2), cQ.getInt(3), cQ.getFloat(4),
            								cQ.getString(5), cQ.getInt(6), cQ.getString(7), cQ.getFloat(8));
        		lRes= true;
        	} 
        	cQ.close();
        	TestMENU();     	    
        } catch (Exception e) {
            Toast.makeText(this, "LeerAlbaranAbi() " + e.getMessage(), Toast.LENGTH_SHORT).show();
            lRes= false;
        }
        return lRes;
	}
	
	/**
	 * The update matches every key of the current header and only while it is still open. The
	 * final layout is written to the print table, the series "A" counter is set to this note's
	 * number, and the screen is repainted in the closed state before the print question.
	 */
	private void CerrarAlbaran(){
		String cAbcCod = oAlbCirCab.getcCodigo();
        float dAbcNumero = oAlbCirCab.getdNum();
        try {
        	String cQuery = "UPDATE ALBCIRCAB SET fcAbcAbierta = '0' WHERE " +
                    "fcAbcAbierta = '1' AND " +
                    "fiAbcEje = " + oGeneral.getEje() + " AND " +
                    "fiAbcTermi = " + Integer.parseInt(pcShEmisor) + " AND " +
                    "fiAbcVehi = " + piVehiculo + " AND " + 
                    "fcAbcCod = '" + cAbcCod + "' AND "+
        			"fdAbcNumero = " + dAbcNumero;
            db.execSQL(cQuery);    
        	impresion(cAbcCod ,oGeneral.getEje(), Integer.parseInt(pcShEmisor), dAbcNumero, true);
        	//Numerador
        	float dDoc = dAbcNumero;
    		gestorSERIEPlus.ActuContadorA("A", dDoc);
        	Limpia(true);
        	plAbierto = LeerAlbaranAbi();
        	PintarPantalla();
        	etNumAlb.setText("");
        	Intent i = new Intent(this, FrmMensaje.class);
			i.putExtra("titulo", "AVISO");
			i.putExtra("tv1", "¿Desea Imprimir Albaran de circulacion?");
			i.putExtra("tv2", cAbcCod);
			i.putExtra("tv3", "");
			i.putExtra("Ventana", "FrmAlbaranCircuYN");								    
			startActivityForResult(i, piRMenImpresion);
        } catch (Exception e) {
            Toast.makeText(this, "CerrarAlbaran() " + e.getMessage(), Toast.LENGTH_LONG).show();
        } 
	}
	
	/**
	 * The line copies the header keys and the article; the text values are bound as arguments,
	 * while numbers are concatenated into the SQL. A non-numeric loaded quantity throws in
	 * Float.parseFloat, so nothing is inserted and a toast is shown; the form is cleared in either
	 * case.
	 */
	private void GrabarLin(){
        try {
        	int id=gestorAlbCirLin.siguienteID();
        	String cCodigoAlb = oAlbCirCab.getcCodigo() ;
        	String cArt  =oArticulo.getCodigo();
        	String cDes =oArticulo.getDes();
        	String cCRE=etCRE.getText().toString(); 
        	String cCheck =etCRE2.getText().toString();
        	int iEje = oGeneral.getEje();
        	int iTermi =Integer.parseInt(pcShEmisor);
        	int iPrese= oArticulo.getPrese();
        	float dNUmero=oAlbCirCab.getdNum();
        	float dCarga=Float.parseFloat(etCargado.getText().toString());
        	
        	String cQuery = "INSERT INTO ALBCIRLIN (fiAbl_Ind , fcAblCodigo , fiAblEje , fiAblTermi , fdAblNumero , fcAblArt  ,fiAblPrese , fcAblDesc , fdAblCarga , fcAblCRE, fcAblCheck) VALUES (" +
              String.format(Locale.getDefault(),"%d",id) + ",'" + cCodigoAlb + "'," +
              String.format(Locale.getDefault(),"%04d",iEje) + "," + String.format(Locale.getDefault(),"%d",iTermi) + "," +dNUmero + ",?," +
              iPrese + ",?,"+dCarga +",?,?)";
        	db.execSQL(cQuery, new Object[]{cArt, cDes, cCRE, cCheck});
        	
        }catch (Exception e){
              Toast.makeText(this, "GrabarLin() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (HayLineas()){
    		btncerrar.setEnabled(true);
    		TestMENU();
    	}
        Limpia(true);
        VerTeclado2();
	}
	
	/**
	 * Limpia(false) keeps the article and presentation while clearing the rest. The article is
	 * left-padded to 15 characters to match the stored code. An existing line fills loaded
	 * quantity (column 8), CRE (column 9), check (column 10), sold and remainder; a blank CRE or
	 * check, or a new line, takes defaults from the general record and LeeNextCheck.
	 */
	private void LeerLin(){
        try {
    		Limpia(false);
    		float dNumAlb = oAlbCirCab.getdNum();
            String cCodigo = oAlbCirCab.getcCodigo();
            plModifica=false;
            String cQ = " SELECT * FROM ALBCIRLIN " + 
                " WHERE fdAblNumero = " + dNumAlb +
                " AND fiAblEje = " + oGeneral.getEje() +
                " AND fiAblTermi = " + Integer.parseInt(pcShEmisor) +
                " AND fcAblArt = ?" +
                " AND fiAblPrese = " + Integer.parseInt(etPres.getText().toString())+
                " AND fcAblCodigo = '" + cCodigo + "'" ;
			Cursor cur = db.rawQuery(cQ, new String[]{MdShared.LPAD(etArt.getText().toString(),15)});	
			if (cur.moveToFirst()) {
				plModifica=true;
				etCargado.setText(String.valueOf(cur.getFloat(8)));
				etDescri.setText(oArticulo.getDes());
				if (cur.getString(9).trim().equals("")){
					// Characters 7 to 27 of cVar2 are exactly 21 characters, the length the OK
					// button requires, so an untrimmed default passes that check without editing.
					etCRE.setText(oGeneral.getcVar2().substring(7, 28).trim());
					etCRE.requestFocus();
					etCRE.setSelection(etCRE.getText().length());
				}else{
					etCRE.setText(cur.getString(9).trim());
				}
				if (cur.getString(10).trim().equals("")){
					etCRE2.setText(gestorAlbCirLin.LeeNextCheck(oGeneral.getEje(), Integer.parseInt(pcShEmisor),oAlbCirCab.getcCodigo(), oAlbCirCab.getdNum()));
				}else{
					etCRE2.setText( cur.getString(10));
				}
				pdVendido=CantVendido(oAlbCirCab.getcCodigo(),oAlbCirCab.getiEje(),oAlbCirCab.getiTer(),oArticulo.getCodigo(),oArticulo.getPrese());
				etVendido.setText(String.valueOf(pdVendido));
				pdRESTO=cur.getFloat(8)-pdVendido;
				etResto.setText(String.valueOf(pdRESTO));
			}else{
				plModifica=false;
				etDescri.setText(oArticulo.getDes());
				etCRE.setText(oGeneral.getcVar2().substring(7, 28).trim());
				etCRE2.setText(String.valueOf(gestorAlbCirLin.LeeNextCheck(oGeneral.getEje(), Integer.parseInt(pcShEmisor),oAlbCirCab.getcCodigo(), oAlbCirCab.getdNum())));
				
			}
			cur.close(); 
        } catch (Exception e) {
            Toast.makeText(this, "LeerLin() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * Updates the loaded quantity, CRE and check of the line matching the note keys, the article
	 * and its presentation, then clears the form.
	 */
	private void ActualizaLin(){
        try {
        	String cCodigo = oAlbCirCab.getcCodigo();
            float dAlbNumero = oAlbCirCab.getdNum();
            String cQuery="UPDATE ALBCIRLIN  SET " +
                	" fdAblCarga = ?," +
            		" fcAblCRE = ?," +
            		" fcAblCheck = ?" +
                    " WHERE fiAblEje = " + oGeneral.getEje() +
                    " AND fiAblTermi = " + Integer.parseInt(pcShEmisor) +
                    " AND fcAblArt = ?" +
                    " AND fiAblPrese = " + oArticulo.getPrese() +
                    " AND fcAblCodigo = '" + cCodigo + "'"+
                    " AND fdAblNumero = " + dAlbNumero;
            db.execSQL(cQuery, new Object[]{etCargado.getText().toString(), etCRE.getText().toString(),
                    etCRE2.getText().toString(), oArticulo.getCodigo()});
        }catch (Exception e){
            Toast.makeText(this, "ActualizaLin() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        Limpia(true);
	}
	/**
	 * Counts the lines of the current header by number, exercise, emitter and code; false when
	 * there are none or no header is loaded.
	 */
	private boolean HayLineas (){
		boolean lRes =false;
		int iSize=0 ;
		if (oAlbCirCab !=null){
			String cQuery = "SELECT COUNT(fiAbl_Ind) FROM ALBCIRLIN WHERE  fdAblNumero = " + oAlbCirCab.getdNum() +
	    			" AND fiAblEje = " + oGeneral.getEje() +
	    			" AND fiAblTermi = " + Integer.parseInt(pcShEmisor) +
	    			" AND fcAblCodigo = '" + oAlbCirCab.getcCodigo() +"'";
		    Cursor crD = db.rawQuery(cQuery, null);
		    if (crD.moveToFirst()){
		    	iSize=crD.getInt(0);
		    }
	    	crD.close();
	    	lRes=(iSize !=0);
	    	return lRes;
		}else{
			return false;
		}
	}

	/**
	 * Deletes only a header still flagged open that matches all current keys; it is called only
	 * when HayLineas is false, so no lines are left behind.
	 */
	private void BorrarAlbaran(){
		try
        {
      	if (oAlbCirCab !=null){
      		String cQuery = "DELETE FROM ALBCIRCAB  WHERE " +
                    "fcAbcAbierta = '1' AND " +
                    "fiAbcEje = " + oGeneral.getEje() + " AND " +
                    "fiAbcTermi = " + Integer.parseInt(pcShEmisor) + " AND " +
                    "fiAbcVehi = " + piVehiculo + " AND " + 
                    "fcAbcCod = '" + oAlbCirCab.getcCodigo() + "' AND "+
        			"fdAbcNumero = " + oAlbCirCab.getdNum();
      		db.execSQL(cQuery);
      	}
        }
        catch(Exception e)
        {
        	Toast.makeText(this, "BorrarAlbaran() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
		
	}
	private float CantVendido(String cAlbCodigo,int iAlbEjer,int iAlbTer , String cArt,int iPres ){
		float dVendido=0;
		pdRESTO=0;     
        String cQ = "SELECT * FROM ALBCIRHIS WHERE fcHRCod = '" + cAlbCodigo + "' AND fiHREje = " + iAlbEjer + " AND fiHRTer = " + iAlbTer ;
        Cursor cur = db.rawQuery(cQ, null);	     
        if (cur.moveToFirst()) {        	
        	do {
        		String cQ2= "SELECT fdCan FROM PEDIDOSLIN  WHERE " +
	            			"trim(fcPed) = '" + cur.getString(2).trim() + "' AND "+
	        				"fiEje = " + cur.getInt(3) + " AND "+
	        				"fcSer = '" + cur.getString(4) + "' AND "+
	        				"fiCen = " + cur.getInt(5) + " AND "+
	        				"fiTer = " + cur.getInt(6) + " AND "+
	        				"fdNum = " + cur.getInt(7) +" AND "+
	        				"fcArticulo = '" + cArt + "' AND " +
	        				"fiPress = " + iPres + " AND " +
	        				"fiSubLinea = 0";
        		Cursor cur2 = db.rawQuery(cQ2, null);	
        		if (cur2.moveToFirst()) {
        			do {
        				dVendido +=cur2.getFloat(0);
        	        }while (cur2.moveToNext());	
        		}
        		cur2.close();
        	}while (cur.moveToNext());	
        }
        cur.close();
        return dVendido;
	}
	/**
	 * Loads every header, open or closed, for the history screen.
	 */
	private void HistoricoAlb (){
		Lista_AlbLin.clear();
		Lista_AlbCab.clear();
		String cQ = "SELECT * FROM ALBCIRCAB";
		Cursor cur = db.rawQuery(cQ, null);
		if (cur.moveToFirst()) {
			do {
				AlbCirCab alb= new AlbCirCab( cur.getInt(0), cur.getString(1), cur.getInt(2), cur.getInt(3), cur.getFloat(4),
												cur.getString(5), cur.getInt(6), cur.getString(7), cur.getFloat(8));		
				Lista_AlbCab.add(alb);		
			} while (cur.moveToNext());
		} 	
	}
	/**
	 * Loads every line of the open note; needs oAlbCirCab to be set.
	 */
	private void ConsultaLinAlb (){
		Lista_AlbLin.clear();
		Lista_AlbCab.clear();
		float dNumAlb = oAlbCirCab.getdNum();
        String cCodigo = oAlbCirCab.getcCodigo();
        String cQ = " SELECT * FROM ALBCIRLIN " + 
                " WHERE fdAblNumero = " + dNumAlb +
                " AND fiAblEje = " + oGeneral.getEje() +
                " AND fiAblTermi = " + Integer.parseInt(pcShEmisor) +
                " AND fcAblCodigo = '" + cCodigo + "'" ;
               
        Cursor cur = db.rawQuery(cQ, null);	
		if (cur.moveToFirst()) {
			do {
				AlbCirLin alb = new AlbCirLin(cur.getInt(0), cur.getString(1), cur.getInt(2), cur.getInt(3), cur.getFloat(4),cur.getString(5), cur.getInt(6), cur.getString(7), cur.getFloat(8), cur.getString(9),cur.getString(10));
				Lista_AlbLin.add(alb);		
			} while (cur.moveToNext());
		} 	
	}
	/**
	 * Returns false and shows the error when the writable database cannot be opened; the helpers
	 * and queries all use the db stored here.
	 */
	public boolean AbrirBD(){
		boolean lRes=true;
        try {
            myBDAdapter = new GestorBD(this);
            db=myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes=false;
        }
        
        return lRes;
	}
	/**
	 * The database is closed at once, while the dialog stays on screen until its button finishes
	 * the activity through plSalir.
	 */
	private void CerrarActivity(String cMensa){
		plSalir=true;
		Aviso("",cMensa);
		if (db != null) db.close();
		myBDAdapter.close();
	}
	
	/**
	 * The dialog cannot be dismissed by back or outside touch; a blank title falls back to a fixed
	 * default title.
	 */
	public  void  Aviso(String cTitu,String cMensaje){	  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cTitu.trim().equals("")){
      	  	builder.setTitle("Teradroid (Ejemplo)");      	  
        }else{
      	  builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                if (plSalir) finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
      }  
	public void leeParametros(){
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
	    pcshEmpresa = prefe.getString("empresa","");
	    pcshDelegacion=prefe.getString("delegacion","");
	    plshServicioGPS=prefe.getBoolean("sdGPS", false);
	    pcShLicencia=prefe.getString("licencia","");
	    pcShEmisor=prefe.getString("emisor", "");
	    pcShURL="http://"+ prefe.getString("externa", "") +":"+ prefe.getString("puertoWS", "") + prefe.getString("nombreWS","/wsa/wsa1");
	}
    /**
     * Every Gestor shares the single db opened by AbrirBD, so they must be built after it
     * succeeds.
     */
    private void CargaGestores(){
        try {
         gestorGEN = new GestorGeneral (db);
         gestorAGE = new GestorAgente (db);
         gestorART = new GestorArt (db);      
         gestorAlbCirCab = new GestorAlbCirCab(db);
         gestorAlbCirLin = new GestorAlbCirLin (db);
         gestorSERIEPlus = new GestorSeriePlus(db);
         gestorIMP = new GestorTmpImp(db);
        }catch (Exception e) {
            Toast.makeText(this, "CargaGestores()" + e.getMessage(), Toast.LENGTH_LONG).show();	
        }
    }
    private boolean CargaGenerales(){
        try {         
          oGeneral = gestorGEN.leeGeneral();
          return true;
        }catch(Exception e) {            
            Toast.makeText(this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * A missing agent returns false, which onCreate reports as agent not found.
     */
    private boolean CargaAgente(){
        try {         
          oAgente = gestorAGE.leeAgente (oGeneral.getAge());
          return (oAgente != null);
        }catch(Exception e){            
            Toast.makeText(this, "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * Pads the code to 15 characters like LeerLin; any error is reported with a toast and treated
     * as no presentations.
     */
    private boolean TienePrese(String cCodigo){
    	try {
    		boolean lRes=false;
    		String cQuery = MdShared.LPAD(cCodigo,15);
    		lRes = gestorART.TienePrese(cQuery);
    		return lRes;
    	}catch(Exception e) {
    		Toast.makeText(this, "PintaArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
    		return false;
    	}	
    }
    /**
     * The article is passed to the search only when the presentation field has focus and the
     * entered article has presentations, so the search can list them; otherwise an empty value is
     * sent.
     */
    private void ConsultaArticulos(){
	  	String cArtPress="";
		if (etPres.isFocused() && !etArt.getText().toString().trim().equals("") && TienePrese(etArt.getText().toString())) cArtPress =etArt.getText().toString();
		Intent i = new Intent(this, FrmConArtVenta.class);
		i.putExtra("proveedor", "");  
		i.putExtra("agevar",oAgente.getVAR());
		i.putExtra("tipo", "");
		i.putExtra("decican",oGeneral.getDeciCan());
		i.putExtra("presentaciones", cArtPress);
		i.putExtra("Tabnego", 0);
		startActivityForResult(i, piRConsulArt);
    }
    /**
     * The result is kept in oArticulo, which GrabarLin, ActualizaLin and LeerLin read later; null
     * means not found.
     */
    private boolean leeArt (String cCodigo,String cDE){
        try {
            oArticulo = gestorART.leeArt(cCodigo,cDE,true);
            return (oArticulo != null);
        }catch(Exception e) {            
            Toast.makeText(this, "leeArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * With lArt false the article, presentation and oArticulo are kept, which LeerLin relies on
     * after the article has been resolved.
     */
    public void Limpia(boolean lArt){
  	  try
        {         
    		etCargado.setText("0");
    		etVendido.setText("0");
    		etResto.setText("0");
    		etDescri.setText("");
    		etCRE.setText("");
    		etCRE2.setText("0");
    		if (lArt){
    			etArt.setText("");
    			etPres.setText("000");
    			oArticulo = null;         	  
    		}
        }catch (Exception e){		    	
      	  Toast.makeText(this,"limpia()  " +e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Back does nothing, so the screen is left only through the exit button or the dialog paths,
     * which close the database first.
     */
    @Override
    public void onBackPressed(){
        
    }
	/**
	 * Clears the temporary table, then writes eight type "C" header rows numbered 1 to 8 and a
	 * column row at 9 flagged "s". Each line adds two "L" rows, data and CRE, so the first line
	 * uses rows 10 and 11. Two blank rows follow, and the final layout (lFin) adds one row per
	 * linked order line.
	 */
	private void impresion(String cCodigo ,int iEjer, int iTer,  float dNum, boolean lFin){
		gestorIMP.Acera();
		//Cabecera
		String cQ = "SELECT * FROM ALBCIRCAB  WHERE fcAbcCod = '" + cCodigo + "' AND fiAbcEje = " + iEjer + " AND fiAbcTermi = " + iTer + " AND fdAbcNumero = " + dNum ;
		Cursor cur = db.rawQuery(cQ, null);
		if (cur.moveToFirst()){
			String cL1,cL2,cL3,cL4,cL5,cL6,cL7,cL8,cLx, cDato,cDato2,cEmisor,cVehi,cMatricula,cConductor;
			String cArt,cDes,cCRE,cCanPed,cDCargado,cDVendido,cNumAlb,cPed,cFecha;
			float dCargado;
			int iLin=1;
			cEmisor=String.format(Locale.getDefault(), "%02d",iTer);
    		cNumAlb =String.format(Locale.getDefault(), "%07.0f", dNum);
			cFecha =  cur.getString(7);
			cVehi=String.valueOf(cur.getInt(6));
			cMatricula = LeerDatosVehiculo(cur.getInt(6));
			cConductor = oAgente.getNom().trim();
			// The driver name is cut or right-padded to exactly 33 characters so the closing "**"
			// stays aligned.
			if(cConductor.length()>33) cConductor=cConductor.substring(0, 33); 
			cConductor = MdShared.RPAD(cConductor, 33);
			cL1="    *** ALBARAN CIRCULACION ("+cEmisor+"-"+cNumAlb+") * " + cFecha + " **    " ; 
			cL2="    *** CAMION " + cVehi +  " ****************** (" + cMatricula + ") ******";
			cL3="    ***** GRADO DE LLENADO 98% DE CADA DEPOSITO ********";
			cL4="    ***** TRASNPORTE CONFORME A LOS TERMINOS DE ********";
			cL5="    ***** LA SECCION 1.5.1 DEL ADR (M300).      ********";
			cL6="    ********** PROCEDIMIENTO DE VENTA EN RUTA  *********";
			cL7="    *** CARTA DE PORTE **** UN 1202 GASOLEO 3 GE III  **";
			cL8="    ** Conductor ** "+ cConductor +" **";
			if (lFin){
				cLx="CODIGO DESCRIPCION                CARGADO       DESCARGADO  ";
			}else{
				cLx="      CODIGO DESCRIPCION                   CARGADO ";
			}
								
			gestorIMP.GrabaTmp("C",iLin,"",cL1, "","", "", "", "", "", "", "", "", 0);
			iLin++;
			gestorIMP.GrabaTmp("C",iLin,"",cL2, "", "", "", "", "", "", "", "", "", 0);
			iLin++;
			gestorIMP.GrabaTmp("C",iLin,"",cL3, "", "", "", "", "", "", "", "", "", 0);
			iLin++;
			gestorIMP.GrabaTmp("C",iLin,"",cL4, "", "", "", "", "", "", "", "", "", 0);
			iLin++;
			gestorIMP.GrabaTmp("C",iLin,"",cL5, "", "", "", "", "", "", "", "", "", 0);
			iLin++;
			gestorIMP.GrabaTmp("C",iLin,"",cL6, "", "", "", "", "", "", "", "", "", 0);
			iLin++;
			gestorIMP.GrabaTmp("C",iLin,"",cL7, "", "", "", "", "", "", "", "", "", 0);
			iLin++;
			gestorIMP.GrabaTmp("C",iLin,"",cL8, "", "", "", "", "", "", "", "", "", 0);
			iLin++;
			if (lFin){
				gestorIMP.GrabaTmp("C",iLin,"s",cLx, "", "", "", "", "", "", "", "", "", 0);
			}else{
				// Only the non-final layout marks the column row with "F" in the fifth value.
				gestorIMP.GrabaTmp("C",iLin,"s",cLx, "F", "", "", "", "", "", "", "", "", 0);
			}
			//Lineas
			String cQ2 ="SELECT * FROM ALBCIRLIN  WHERE fcAblCodigo = '" + cCodigo + "' AND fiAblEje = " + iEjer + " AND fiAblTermi = " + iTer ;
			Cursor cursor = db.rawQuery(cQ2, null);
			if (cursor.moveToFirst()){
				do {
					cArt= cursor.getString(5);
					cDes=cursor.getString(7);
					dCargado=cursor.getFloat(8);
					cDCargado= fFormataImp(dCargado,7,0)+" lts";
					if(lFin){
						// The second figure is loaded minus sold for that article and
						// presentation, e.g. 5000 loaded and 1200 sold print as 3800 lts.
						cDVendido= fFormataImp(dCargado-CantVendido(cCodigo,iEjer,iTer ,cArt,cursor.getInt(6) ),7,0)+" lts";
						cDato=MdShared.LPAD(cArt, 6)+" "+MdShared.RPAD(cDes, 26)+" "+MdShared.LPAD(cDCargado, 13)+MdShared.LPAD(cDVendido, 13);
					}else{
						cDato=MdShared.LPAD(cArt, 12)+" "+MdShared.RPAD(cDes, 30)+"    "+MdShared.LPAD(cDCargado, 12);
					}
					iLin++;
					gestorIMP.GrabaTmp("L", iLin, "",cDato, "", "", "", "", "", "", "", "", "", 0);
					if(lFin){
						cCRE="(CRE) " + cursor.getString(9);
						cCRE="       "+MdShared.RPAD(cCRE, 53);
					}else{
						cCRE="(CRE) " + cursor.getString(9);
						cCRE="             "+MdShared.RPAD(cCRE, 47);
					}				
					iLin++;
					gestorIMP.GrabaTmp("L", iLin,"", cCRE, "", "", "", "", "", "", "", "", "", 0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			iLin++;
			gestorIMP.GrabaTmp("L", iLin,"", "", "", "", "", "", "", "", "", "", "", 0);
			iLin++;
			gestorIMP.GrabaTmp("L", iLin,"", "", "", "", "", "", "", "", "", "", "", 0);
			if (lFin){
				String cQ3 ="SELECT * FROM ALBCIRHIS WHERE fcHRCod = '" + cCodigo + "' AND fiHREje = " + iEjer + " AND fiHRTer = " + iTer ;
				Cursor cur3 = db.rawQuery(cQ3, null);
				if (cur3.moveToFirst()){
					String cL9="DOCUMENTO           ARTICULO                   VENDIDO   ";
					iLin++;
					gestorIMP.GrabaTmp("L",iLin,"s", cL9, "", "", "", "", "", "", "", "", "", 0);
					do {
						String cQ4= "SELECT fcPed,fcDesc ,fdCan FROM PEDIDOSLIN  WHERE " +
		                			"trim(fcPed) = '" + cur3.getString(2).trim() + "' AND "+
		            				"fiEje = " + cur3.getInt(3) + " AND "+
		            				"fcSer = '" + cur3.getString(4) + "' AND "+
		            				"fiCen = " + cur3.getInt(5) + " AND "+
		            				"fiTer = " + cur3.getInt(6) + " AND "+
		            				"fdNum = " + cur3.getInt(7) + " AND "+
		            				"fiSubLinea = 0 " ;
		            	Cursor cur4 = db.rawQuery(cQ4, null);
		            	if (cur4.moveToFirst()) {
		            		do {
		            			cPed=	MdShared.RPAD(cur4.getString(0), 19);
		            			cDes=	MdShared.RPAD(cur4.getString(1), 26);
		            			cCanPed = MdShared.LPAD(fFormataImp(cur4.getFloat(2),7,0), 9)+" lts";
		            			cDato2=cPed+" "+cDes+" "+cCanPed;
								iLin++;
								gestorIMP.GrabaTmp("L",iLin,"", cDato2, "", "", "", "", "", "", "", "", "", 0);
		            		}while (cur4.moveToNext());
		            	}
		            	cur4.close();
					}while (cur3.moveToNext());
				}
				cur3.close();
			}
		}
		cur.close();									
	  }
	/**
	 * Works on the absolute value: the integer part is formatted in 7 columns, cut to iDigEntero
	 * characters and left-padded again; decimals come from the rounded fraction. A trailing "-" or
	 * space marks the sign, e.g. 1234.6 with 7 and 0 gives "   1234 " and -50 gives "     50-".
	 * With no decimals the fraction is dropped, not rounded into the integer.
	 */
	private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal)	
	{
		int iEntero;
		float dEntero,dDecimal;
		boolean lNeg = false;
		String cDecimal, cEntero, cResul;
        if (dValor < 0)
        {
        	lNeg = true;
            dValor = 0 - dValor;
        }
		iEntero = dValor.intValue();
        cEntero =MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero),7).substring(0, iDigEntero).trim(),iDigEntero);                  
        dEntero = iEntero;
		dDecimal = MdShared.Redondea(dValor - dEntero, iDigDecimal);
		cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
		cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()),5).substring(0, iDigDecimal);         
		if (iDigDecimal == 0)
			cResul = cEntero;
        else
			cResul = cEntero+ "," + cDecimal;
        
        if (lNeg)
        	cResul = cResul + "-";
        else
        	cResul = cResul + " ";
		return(cResul);
	}
	/**
	 * Blocks the calling thread; it is called only from doInBackground, and an interrupt restores
	 * the interrupted flag.
	 */
	private void esperarXsegundos(int segundos){
	   try {
	      Thread.sleep(segundos * 1000);
	   } catch (InterruptedException e){
	      Thread.currentThread().interrupt();
	   }
	}
    /**
     * Sets the window to always show the soft keyboard, then hides the keyboard of the view that
     * currently has focus, if any.
     */
    public void VerTeclado2(){
    	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    	InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
    	View cur_focus = this.getCurrentFocus();
    	if(cur_focus != null) {
    		inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    	}           	
    }
    /**
     * Sets the window to always hide the soft keyboard and hides it for the focused view, if any.
     */
    public void OcultaTeclado(){
    	this.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
    	View cur_focus = this.getCurrentFocus();
    	if(cur_focus != null) {
    		inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    	}
      	
    }
    /**
     * Sends the pLeeCRE SOAP 1.1 request to pcShURL on a background thread and keeps property 1 of
     * the reply in pcCRE. A fault body empties pcCRE and sets plTiempo; other failures set plErrWS
     * and pcErrWS. onPostExecute runs on the UI thread, writes pcCRE into the CRE field and shows
     * any error once.
     */
    private class CREWebService extends AsyncTask<String, Integer, Integer> {
		protected void onPreExecute() {
		}
		protected Integer doInBackground(String... cTexto) {
			request = new SoapObject(MdShared.NAMESPACE, "pLeeCRE");
			esperarXsegundos(1);
			request.addProperty("pcAlbCir", "ADM");
			request.addProperty("pcCodArt", "ADM");
			request.addProperty("piPresArt", 0);
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet=false;
			envelope.bodyIn=true;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(pcShURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.debug = false;
			try
			{
				androidHttpTransport.call(MdShared.SOAP_ACTION + "pLeeCRE", envelope);
				if (envelope.bodyIn instanceof SoapFault){
					String str  = ((SoapFault)envelope.bodyIn).faultstring;
					envelope.setAddAdornments(false);
					pcCRE = "";
					plTiempo=true;
				}else{
					SoapObject result = (SoapObject)envelope.bodyIn;
					// The exact class is compared, so a subclass of SoapObject is reported as an
					// envelope error.
					if (result.getClass() == SoapObject.class){
						pcCRE = result.getProperty(1).toString().trim();
					}else{
						plErrWS=true;
						pcErrWS="SoapEnvelope Error";
					}
				}
			}
			catch (SoapFault e)
			{
				plErrWS=true;
				pcErrWS=String.valueOf(e.getMessage());
				e.printStackTrace();
			}
			catch  (Exception e)
			{
				// plTiempo is set only by a fault body and is not cleared here, so after one fault
				// a later exception no longer sets plErrWS.
				if (plTiempo == false){
					plErrWS=true;
				}
				pcErrWS=String.valueOf(e.getMessage());
				e.printStackTrace();
			}
			// The transport is reset on every path before returning, success or failure.
			androidHttpTransport.reset();
		    return null;
		}
		protected void onProgressUpdate(Integer...values) {
			int progreso = values[0].intValue();
			super.onProgressUpdate(values);
		}
		protected void onPostExecute(Integer bytes) {
			etCRE.setText(pcCRE);
			if (plErrWS){
				// The flag is cleared before the dialog so the next call starts without a stale
				// error.
				plErrWS=false;
				Aviso("Aviso","(Error Web-Service)"+pcErrWS);
			}
			
		}
	}
}
