/*
 * A plain Dialog version of the password prompt that uses the dialogo_clave layout and reports
 * through ClaveListener.finDialogoKK. onCreate wires the buttons, hides OK, computes the date key
 * with ClaveFecha and focuses the field. Each keystroke then checks whether the trimmed entry
 * matches the master string or the expected key. The expected key comes from the first five
 * characters of ogeneral.getcVar2() when that value is set and not blank, and otherwise from
 * today's date.
 */
package welrozo.uti;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import welrozo.app.R;
import welrozo.beans.General;

public class DialogoClaveActi extends Dialog implements android.view.View.OnClickListener{
	
	private EditText etCla;
	
	private String pcPASS;
	
	public General ogeneral;
	
	private Button btnOk, btnCancelar;
	
	public Activity c;

	public ClaveListener myListener;
	
	/**
	 * Read only when the dialog is first created, so it must be set before show(). Any value other
	 * than 1 gives the red gradient backgrounds.
	 */
	public int picolor = 0;
	
	
	/**
	 * The activity supplies the resources for the background drawables. The listener receives true
	 * from OK and false from cancel.
	 */
	public DialogoClaveActi(Activity a, ClaveListener myclick) {
		super(a);
		
		this.c=a;
		this.myListener=myclick;
	}
	@Override
	public void onClick(View v) {
	}
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialogo_clave);
	    
	    LinearLayout ly1 = (LinearLayout) findViewById(R.id.linearLayout2);
	    LinearLayout ly2 = (LinearLayout) findViewById(R.id.Lybarra);

	    // Repaints both the main layout and the bar, so they share one gradient.
	    if(picolor!=1) {
	    	
	    	ly1.setBackground(c.getResources().getDrawable(R.drawable.degradado_rojo));
	    	ly2.setBackground(c.getResources().getDrawable(R.drawable.degradado_rojo));
	    	
	    }
	     
	    //definimos la acción sobre el botón Aceptar
	    this.btnOk = (Button) findViewById(R.id.btnaceptar);
	    this.btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				myListener.finDialogoKK(true);

				dismiss();

			}
		});
	    
	    //definimos la acción sobre el botón cancelar
	    this.btnCancelar = (Button) findViewById(R.id.btncancelar);
	    this.btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				myListener.finDialogoKK(false);

				dismiss();

			}
		});
	    
	    etCla = (EditText) findViewById(R.id.etClave);		
		etCla.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String claveintroducida = etCla.getText().toString();
				String contrapruebas = "";

				if(ogeneral==null)
				{
					contrapruebas = pcPASS;
				}
				else
				{
					// Because ogeneral is read on each keystroke, it can be assigned at any time
					// before the user types.
					contrapruebas = ogeneral.getcVar2();
					if(contrapruebas==null)
					{
						contrapruebas = pcPASS;
					}

					if(contrapruebas.length()>5)
					{
						contrapruebas = contrapruebas.substring(0,5);
					}

					if(contrapruebas.trim().equals(""))
					{
						contrapruebas = pcPASS;
					}
				}
								
				// Accepts the master string whatever the configured key or date key is.
				if (claveintroducida.trim().equals("<CLAVE_MAESTRA>")    /*Clave Dios*/  || claveintroducida.trim().equals(contrapruebas)) {

					btnOk.setVisibility(View.VISIBLE);
					
				} else {

					btnOk.setVisibility(View.GONE);
					
				}
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
	    
		
		
		// Starts hidden, so the OK handler can only run after a matching entry.
		this.btnOk.setVisibility(View.GONE);		
		ClaveFecha();
		etCla.requestFocus();
		
	    
	  }
	
	private void ClaveFecha() {
		
		// La clave del día se forma con la fecha dd/MM/yyyy: segundo y primer dígito del día,
		// primer dígito del mes, tercer dígito del año y segundo dígito del mes.
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String cFecha = sdf.format(new Date());
		
		// Takes five characters from fixed positions of dd/MM/yyyy. Positions 2 and 5 are the
		// slashes and are never used.
		this.pcPASS = cFecha.substring(1, 2) + cFecha.substring(0, 1) +	cFecha.substring(3, 4) + cFecha.substring(8, 9) + cFecha.substring(4, 5);
		
	}
	
	public interface ClaveListener {
        public void finDialogoKK(boolean plAceptar);
    }

}
