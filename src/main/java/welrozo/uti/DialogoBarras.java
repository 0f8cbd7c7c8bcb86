/*
 * Shows a full-screen dialog listing the articles that share one barcode and reports the user's
 * choice to a callback. Before the dialog is created, the caller sets db, pcBarras and mListener,
 * and optionally pcUsuVARSW. The character at index 20 of pcUsuVARSW decides whether the dialog
 * shows a tappable list or a spinner. Either loader runs the same barcode query, fills arrArti
 * with ComboArt entries and binds them to its widget. Accepting sends "Y" with the chosen article
 * code and three-digit presentation, cancelling sends "N" with empty strings, and query failures
 * show a blocking alert through Aviso.
 */
package welrozo.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ArtComboAdapter;
import welrozo.adapters.ListViewArticulosEanAdapter;
import welrozo.app.R;
import welrozo.beans.ComboArt;

public class DialogoBarras extends DialogFragment {

	/**
	 * Receives the result from the accept and cancel buttons, so it must be assigned before the
	 * user can tap either of them.
	 */
	public onSubmitListener mListener;

	public String pcUsuVARSW, pcBarras;
	public Dialog customDialog = null;
	
	public SQLiteDatabase db;

	private ListViewArticulosEanAdapter adapter;
	private ArtComboAdapter adapArt;
	private View vAnterior;

	/**
	 * Stays false unless pcUsuVARSW has "1" at index 20. True selects the list layout and false
	 * selects the spinner layout.
	 */
	private boolean plConsciente; 
		
	private Button btnOk, btnCancelar, btnAceptar;
	Spinner spArti;

	private ListView lvArticulos;

	private ArrayList<ComboArt> arrArti = new ArrayList<ComboArt>();
	private ComboArt oCombo;

	/**
	 * Holds the row index of the last tapped list item, or -1 before any tap. The accept button
	 * stays hidden while this is -1, so its handler never reads index -1.
	 */
	private int piSeleccionado = -1;
	
	public interface onSubmitListener {
		public void setDevolver(String cRespuesta, String cCodArt, String cPress);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A null pcUsuVARSW keeps spinner mode. A non-null value shorter than 21 characters makes
		// substring throw.
		if (this.pcUsuVARSW != null) {
			// obtener si el campo consciente
			if (this.pcUsuVARSW.substring(20, 21).trim().equals("1")) {
				plConsciente = true;
			}
		}
		
		if (plConsciente) {
				dialog.setContentView(R.layout.dialogo_ean_listview);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.show();
	
				this.btnAceptar = (Button) dialog.findViewById(R.id.btnAceptar);
				this.btnAceptar.setVisibility(View.GONE);
				this.lvArticulos = (ListView) dialog.findViewById(R.id.lvArticulos);
				this.lvArticulos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						// The first tap only highlights the row. Later taps first repaint the
						// previously highlighted row back to verdeclaro, so only one row at a time
						// shows the selection colour.
						if (piSeleccionado == -1) { 
							view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
							vAnterior = view;
						} else {
							vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
							vAnterior = view;		
							view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
						}
							
						piSeleccionado = position;			
						btnAceptar.setVisibility(View.VISIBLE);
					}
				});
				this.btnAceptar.setOnClickListener(new Button.OnClickListener()  {

					@Override
					public void onClick(View v) {
						
						// Reads the entry at the stored list position. The dialog is not dismissed
						// here.
						oCombo = arrArti.get(piSeleccionado);
						
						String cCodArt = oCombo.getCod();
						String cPress = oCombo.getPress();
						
						mListener.setDevolver("Y", cCodArt, cPress);
						
					}
					
				});
				
				// Runs after the listeners are attached, and rows appear once the adapter is set.
				this.CargaLvArti();
		} else {
			dialog.setContentView(R.layout.dialogo_barras);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();

			this.spArti = (Spinner) dialog.findViewById(R.id.spArti);
			this.spArti.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Tracks the current choice, although the OK handler reads the selection from
					// the spinner again anyway.
					oCombo = (ComboArt) spArti.getSelectedItem();					
					spArti.requestFocus();
					
				}

				public void onNothingSelected(AdapterView<?> parent) {
					spArti.requestFocus();
				}
			});

			this.btnOk = (Button) dialog.findViewById(R.id.btnaceptar);
			this.btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					oCombo = (ComboArt) spArti.getSelectedItem();
					
					String cCodArt = oCombo.getCod();
					String cPress = oCombo.getPress();
					
					mListener.setDevolver("Y", cCodArt, cPress);
					
				}
			});
			
			CargaspArti();
		}
		
		// Both layouts must contain btncancelar, because this lookup is shared by the two modes.
		this.btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
		this.btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling reports "N" with an empty code and presentation. This handler does
				// not dismiss the dialog.
				mListener.setDevolver("N", "", "");

			}
		});

		return dialog;

	}

	/**
	 * Fills the spinner by running the barcode query, adding one ComboArt per row to arrArti and
	 * selecting position 0, so the first match is preselected.
	 */
	private void CargaspArti() {
		
		int iPos = 0, iPosSpinner = 0;
		String cQuery;
		Cursor rdr1;
		
		try {
			
			// The LEFT OUTER JOIN keeps barcode rows whose article and presentation pair has no
			// match in Articulos. For those rows the two description columns come back null.
			cQuery = "SELECT CodBarr.fcBarrArt, CodBarr.fiBarrPrese, Articulos.fcArtDes, Articulos.fcArtRes " + 
					 "FROM CodBarr LEFT OUTER JOIN Articulos ON CodBarr.fcBarrArt = Articulos.fcArtCodigo AND CodBarr.fiBarrPrese = Articulos.fiArtPrese " +
					 "WHERE CodBarr.fcBarrCod = ?";
			
			iPos += 1;
			rdr1 = db.rawQuery(cQuery, new String[] { String.valueOf(this.pcBarras) });
			if (rdr1.moveToFirst()) {
				do {
					
					String cCod = rdr1.getString(0); 
					// Pads the presentation with zeros to three digits, so 5 becomes "005" and 123
					// stays "123".
					String cPress = String.format(Locale.getDefault(), "%03d", rdr1.getInt(1));
					String cNom = rdr1.getString(2);
					String cNomRes = rdr1.getString(3);
					
					oCombo = new ComboArt(cCod, cPress, cNom, cNomRes);
					if (oCombo != null) {
						arrArti.add(oCombo);
					}
					
					iPos += 1;
				} while (rdr1.moveToNext());
				
			} 
			
			rdr1.close();
			
			adapArt = new ArtComboAdapter(this.getActivity(), arrArti);
	
			if (adapArt != null) {
	
				// Set the adapter (adapArt) data on the Spinner which binds data to spinner
				spArti.setAdapter(adapArt);
				spArti.setSelection(iPosSpinner); 
				
			}		
			
		} catch (Exception e) {
			
			// Any failure in the query or the binding lands here. The widget is left partly or
			// fully empty and only this alert is shown.
			this.Aviso("Error articulos mismo EAN");
			
		}
		
	}

	/**
	 * Uses the same query and row mapping as CargaspArti, but binds arrArti to the ListView
	 * adapter instead of a spinner.
	 */
	private void CargaLvArti() {
		
		int iPos = 0;
		String cQuery;
		Cursor rdr1;
		
		try {
			
			cQuery = "SELECT CodBarr.fcBarrArt, CodBarr.fiBarrPrese, Articulos.fcArtDes, Articulos.fcArtRes " + 
					 "FROM CodBarr LEFT OUTER JOIN Articulos ON CodBarr.fcBarrArt = Articulos.fcArtCodigo AND CodBarr.fiBarrPrese = Articulos.fiArtPrese " +
					 "WHERE CodBarr.fcBarrCod = ?";
			
			iPos += 1;
			rdr1 = db.rawQuery(cQuery, new String[] { String.valueOf(this.pcBarras) });
			if (rdr1.moveToFirst()) {
				do {
					
					String cCod = rdr1.getString(0); 
					String cPress = String.format(Locale.getDefault(), "%03d", rdr1.getInt(1));
					String cNom = rdr1.getString(2);
					String cNomRes = rdr1.getString(3);
					
					oCombo = new ComboArt(cCod, cPress, cNom, cNomRes);
					if (oCombo != null) {
						arrArti.add(oCombo);
					}
					
					iPos += 1;
				} while (rdr1.moveToNext());
				
			} 
			
			rdr1.close();
			
			adapter = new ListViewArticulosEanAdapter(this.getActivity(), arrArti);
	
			if (adapter != null) {
				
				this.lvArticulos.setAdapter(adapter);
				
			}		
			
		} catch (Exception e) {
			
			this.Aviso("Error articulos mismo EAN");
			
		}
		
	}
	
	/**
	 * Shows a modal alert with one neutral button. Because setCancelable(false) is set, a back
	 * press or an outside tap does not close it and only the button does.
	 */
	public void Aviso(String cMensaje)
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("Teradroid (Empresa)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);	
		
		builder.setNeutralButton("Aceptar",  new DialogInterface.OnClickListener(){
			 public void onClick(DialogInterface dialog, int id) {
				 dialog.cancel();				 
				 dialog.dismiss();
			 }
		 });			
		AlertDialog dialog=builder.create();
		
		dialog.show();
	}
	
}
