/*
 * Asks for a password in a full-screen dialog and reports accept or cancel through mListener. The
 * OK button is hidden and becomes visible only while the trimmed text matches either the expected
 * key or a fixed master string. The expected key is the first five characters of
 * ogeneral.getcVar2() when ogeneral is set and that value is non-null and not blank. Otherwise it
 * is the date key that ClaveFecha computes when the dialog is built. Both buttons call the
 * listener and then dismiss.
 */
package welrozo.uti;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import welrozo.app.R;
import welrozo.beans.General;

public class DialogoClave extends DialogFragment {

	public onSubmitListener mListener;

	public General ogeneral;
	public Dialog customDialog = null;
	
	private Button btnOk, btnCancelar;
	private EditText etCla;
	
	private String pcPASS;

	public interface onSubmitListener {
		public void setOnFINSubmitListener(boolean plAceptar);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.dialogo_clave);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		
		this.btnOk = (Button) dialog.findViewById(R.id.btnaceptar);

		this.btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);

		etCla = (EditText) dialog.findViewById(R.id.etClave);		
		etCla.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Reads the whole field rather than s and picks the expected key again on every
				// keystroke, so a change to ogeneral takes effect on the next edit.
				String claveintroducida = etCla.getText().toString();
				
				String contrapruebas = "";

				if(ogeneral==null)
				{
					contrapruebas = pcPASS;
				}
				else
				{
					contrapruebas = ogeneral.getcVar2();
					if(contrapruebas==null)
					{
						contrapruebas = pcPASS;
					}

					// Truncating to five characters matches the length of the date key. A shorter
					// configured value is compared as it is.
					if(contrapruebas.length()>5)
					{
						contrapruebas = contrapruebas.substring(0,5);
					}

					if(contrapruebas.trim().equals(""))
					{
						contrapruebas = pcPASS;
					}
				}
								
				if (claveintroducida.trim().equals(contrapruebas) || claveintroducida.trim().equals("<CLAVE_MAESTRA>")) {

					btnOk.setVisibility(View.VISIBLE);
					
				} else {

					btnOk.setVisibility(View.GONE);
					
				}
				
			}
			
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		this.btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mListener.setOnFINSubmitListener(true);

				dismiss();

			}
		});

		this.btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.setOnFINSubmitListener(false);

				dismiss();

			}
		});

		// Starts hidden, so a matching key must be typed before OK can be pressed.
		this.btnOk.setVisibility(View.GONE);
		
		// Runs before the user can type, so pcPASS is already set when a text change reads it.
		ClaveFecha();

		etCla.requestFocus();
		
		return dialog;

	}

	private void ClaveFecha() {
		
		// La clave del día se forma con la fecha dd/MM/yyyy: segundo y primer dígito del día,
		// primer dígito del mes, tercer dígito del año y segundo dígito del mes.
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String cFecha = sdf.format(new Date());
		
		// The indices refer to dd/MM/yyyy, where 0-1 is the day, 3-4 the month and 6-9 the year,
		// so the key is always five digits. The date comes from the device's default time zone.
		this.pcPASS = cFecha.substring(1, 2) + cFecha.substring(0, 1) +	cFecha.substring(3, 4) + cFecha.substring(8, 9) + cFecha.substring(4, 5);
		
	}

}
