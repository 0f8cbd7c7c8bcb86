/*
 * Shows a full-screen, untitled dialog fragment where the user picks an incident from a spinner
 * filled from the INCIDENCIAS table and, for incidents whose row is flagged, types a free-text
 * note. The caller must set db before the dialog is created, because onCreateDialog loads the
 * spinner through it, and mListener before either button is pressed. Each spinner selection asks
 * InciSemi whether the note box should be shown. Accepting returns "Y", the three-digit code and
 * the Filtro-cleaned note; cancelling returns "N" with two empty strings.
 */
package welrozo.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.IncilinAdapter;
import welrozo.app.R;
import welrozo.beans.Combo;

public class DialogoInci extends DialogFragment  {

    /**
     * Result callback: respu is "Y" on accept or "N" on cancel, sInci the selected code and
     * cInciText the filtered note, which is empty when the box was hidden.
     */
    public interface onSubmitListener {
    	   public void setOnFINSubmitListener(String respu, String sInci, String cInciText);

    	}
  	public onSubmitListener mListener;
	    
	public String pcCli;
	public int piDE=0;
	private EditText etTexto;
	/**
	 * Open database supplied by the caller and queried by both CargaSpInci and InciSemi.
	 */
	public SQLiteDatabase db=null;
	public Dialog customDialog=null;
	Spinner spInci;

	/**
	 * Spinner items, starting with the "000" entry that CargaSpInci adds ahead of the database
	 * rows.
	 */
	private ArrayList<Combo> arrInci = new ArrayList<Combo>();

	/**
	 * True when the selected incident's row holds "S" in its fifth column; it decides whether
	 * etTexto is shown.
	 */
	private boolean plSemi=false;


	private Button btnOk ;
	private Button btnCancelar ;
	
	private Combo oCombo;

	
	private IncilinAdapter adapInc;

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog( getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog.setContentView(R.layout.dialogo_inci);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		etTexto = (EditText) dialog.findViewById(R.id.editText1);
		// Shows the soft keyboard when the note gains focus and hides it when focus leaves, for
		// example when onItemSelected hands focus back to the spinner.
		etTexto.setOnFocusChangeListener(new OnFocusChangeListener() {

	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etTexto.getWindowToken(), 0);
	            } else {
	                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);
	            }
	        }
	    });
		
		spInci = (Spinner) dialog.findViewById(R.id.spInci);
		spInci.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
				oCombo=(Combo) spInci.getSelectedItem();
				String cInci=oCombo.getCod();
				// The "000" entry skips the database lookup and never shows the note box; any
				// other code asks InciSemi.
				if (cInci.trim().equals("000")) {
					// estamos en la opcion 'Sin incidencia'
					plSemi=false;
				} else {
					plSemi=InciSemi(cInci);
				}
				if (plSemi) {
					// Mostrar editText
					etTexto.setVisibility(View.VISIBLE);
					etTexto.requestFocus();
				} else {
					// The text is cleared as well as hidden, so a note typed for an earlier
					// incident is not carried over to this one.
					etTexto.setText("");
					etTexto.setVisibility(View.GONE);

					spInci.requestFocus();
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spInci.requestFocus();
			}
		});

        btnOk = (Button) dialog.findViewById(R.id.btnaceptar);
        btnOk.setOnClickListener(new View.OnClickListener() {
	    	   @Override
	    	   public void onClick(View v) {
	    		   String cNom="";
					oCombo=(Combo) spInci.getSelectedItem();
					String cInci=oCombo.getCod();
					// The note is read only while the box is visible, so an unflagged incident
					// reports an empty text.
					if (etTexto.getVisibility()==View.VISIBLE) {
						cNom=Filtro(etTexto.getText().toString());// Filtro caracteres no permitidos en los ticheros.
					}

					mListener.setOnFINSubmitListener("Y",cInci,cNom);
			        DialogoInci.this.dismiss();	    		  
	    	   }
        });
        btnCancelar  = (Button) dialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
	    	   @Override
	    	   public void onClick(View v) {
					mListener.setOnFINSubmitListener("N","","");
			        DialogoInci.this.dismiss();
	    	   }
        });

		// Starts hidden; the spinner's selection event, fired once the adapter is set, decides the
		// real state.
		etTexto.setVisibility(View.GONE);

	    CargaSpInci();
        return dialog;

    }
	
	
	
	//FUNCION QUE CARGA EL SPINNER PARA LAS INCIDENCIAS
	private void CargaSpInci(){
		Cursor rdr1;
		String cQuery="";
		String cNom="";
		String cCod="";
		int iPos=0;
		int iPosSpinner=0;
		
		try {
			// Lists only rows with fcIncTipo 'C' and a code below 951, in code order.
			cQuery="SELECT * FROM INCIDENCIAS WHERE fcIncTipo = 'C' AND fiIncCod < 951 ORDER BY fiIncCod";
			
			//METO LOS INCIDENCIAS DE LA BD
			oCombo=new Combo("000", "Sin incidencia");
			arrInci.add(oCombo);
			iPos++;
	 		rdr1 = db.rawQuery(cQuery, null);
	 		if (rdr1.moveToFirst()) {
	 			do {
	 				 // Column 0 is read as an int and zero-padded to three digits, so 7 becomes
	 				 // "007", matching the format of the "000" entry.
	 				 cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
	 				 cNom = rdr1.getString(1);
                    oCombo=new Combo(cCod, cNom);
                    if (oCombo!=null) {
                    	arrInci.add(oCombo);
                    }
	 		        iPos++;
	 			} while(rdr1.moveToNext());
	 		}
			rdr1.close();

			adapInc = new IncilinAdapter(getActivity(), arrInci);
			
			if (adapInc !=null) {
				spInci.setAdapter(adapInc);
				// iPosSpinner stays 0, so the dialog opens on the 'Sin incidencia' entry.
				spInci.setSelection(iPosSpinner);
			}

		} catch(Exception e)  {
        	// Any exception from the query or the adapter setup is reported through Aviso instead
        	// of propagating out of onCreateDialog.
        	Aviso("Error cargando incidencias");
        }  
		
	}
	
	/**
	 * Returns true when any INCIDENCIAS row with this code has "S", after trimming, in column 4.
	 * With no matching row the loop never runs and the result is false.
	 */
	private boolean InciSemi(String cInci){
		boolean lRes=false;
		String cQuery="SELECT * FROM INCIDENCIAS WHERE fiIncCod = " + cInci;
		Cursor rdr = db.rawQuery(cQuery, null);
		if(rdr.moveToFirst()){
	 		do {
	 			if (rdr.getString(4).trim().equals("S")) {
	 				lRes=true;
	 			}
 	         } while(rdr.moveToNext());
		}
		rdr.close(); 
		return lRes;
	}
	
	// Filtramos las letras acentuadas que no permite en la grabación del tichero
	private String Filtro(String cDato){
		// Builds the result one character at a time: ç and Ç become c, an apostrophe or acute
		// accent becomes -, ñ and Ñ both become N, accented vowels lose the accent but keep their
		// case, and every other character is copied as is; "Peña's" becomes "PeNa-s".
		String cRes="";
		String cLetra="";
		String cNuevaLetra="";
		
		for (int i=0;i< cDato.length() ;i++ ) {
			cNuevaLetra="";
			cLetra = cDato.substring(i, i+1);
			// Compruebo cada caracter si es diferente de un caracter alfanumerico normal
			if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")) {
				cNuevaLetra="c";
			}
			if (cLetra.trim().equals("'") || cLetra.trim().equals("´")) {
				cNuevaLetra="-";
			}
			if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ")) {
				cNuevaLetra="N";
			}
			if (cLetra.trim().equals("á") || cLetra.trim().equals("à")) {
				cNuevaLetra="a";
			}
			if (cLetra.trim().equals("é") || cLetra.trim().equals("è")) {
				cNuevaLetra="e";
			}
			if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")) {
				cNuevaLetra="i";
			}
			if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")) {
				cNuevaLetra="o";
			}
			if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")) {
				cNuevaLetra="u";
			}
			if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")) {
				cNuevaLetra="A";
			}
			if (cLetra.trim().equals("É") || cLetra.trim().equals("È")) {
				cNuevaLetra="E";
			}
			if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")) {
				cNuevaLetra="I";
			}
			if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")) {
				cNuevaLetra="O";
			}
			if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")) {
				cNuevaLetra="U";
			}
			// An empty replacement means no rule matched, so the original character is kept. No
			// replacement is blank, so a mapped character is never dropped here.
			if (!cNuevaLetra.trim().equals("")) {
				cRes+=cNuevaLetra;
			} else {
				cRes+=cDato.substring(i, i+1);
			}
		}
		
		return cRes;
	}
	
 
	/**
	 * Non-cancellable message box with one button that closes it; CargaSpInci uses it when loading
	 * fails.
	 */
	public void Aviso(String cMensaje){
			
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
 			builder.setTitle("Teradroid (Madinsa)");
 			builder.setMessage(cMensaje);
 			builder.setCancelable(false);
 	    	builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
 				public void onClick(
 						DialogInterface dialog,int id) { 	 						
 					dialog.cancel();
 					dialog.dismiss();
 		        }
		    });
	    	// Se crea el cuadro de dialogo
			AlertDialog dialog = builder.create();
			dialog.show();  
        }

}
