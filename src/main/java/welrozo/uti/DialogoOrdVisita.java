/*
 * Dialog for moving one entry to a new position in an ordered list. The caller sets piInd,
 * piOldOrd, piUltimo and pcNomFis before the first show(), since onCreate reads them to show the
 * current position in a read-only field and the name in a label. A single onClick handles all four
 * buttons. Accept parses the typed position and reports it with "YES" through myOnClickListener,
 * and cancel reports "CANCELAR" with 0; both close the dialog. AvisoYN and AvisoVOLVER block their
 * caller until answered by running a nested message loop.
 */
package welrozo.uti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import welrozo.app.R;

public class DialogoOrdVisita extends Dialog
		implements
		android.view.View.OnClickListener {

	public Activity c;
	public Button btYes;
	public Button btCancelar;
	public Button btPrimero, btUltimo;
	public Dialog customDialog=null;	
	private EditText etOrden, etNueOrd;
	private String pcResp="";

	/**
	 * piOldOrd is zero-based (displayed plus one), while piNewOrd and piUltimo are the one-based
	 * numbers put into etNueOrd. piInd is only passed back, so the caller knows which entry moved.
	 */
	public int piInd,piOldOrd, piNewOrd,piUltimo; 
	public boolean plModEfe;
	
	/**
	 * Written by the AvisoYN buttons and returned by that method.
	 */
	public boolean plResul; // Para mostrar aviso con respuesta S/N
	
	public myOnClickListener myListener;
	private TextView lblNom;
	public String pcNomFis;


	// Interfaz donde se devuelve lo seleccionado dentro del dialogo.
	public static interface myOnClickListener {
		/**
		 * Index echoes piInd, cAction is "YES" or "CANCELAR", and nuevaPos is the typed position,
		 * or 0 on cancel.
		 */
		public abstract void finDialogo(int Index, String cAction, int nuevaPos);
	}

	public DialogoOrdVisita(Activity a, myOnClickListener myclick) {
		super(a);
		c = a;
		myListener = myclick;

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogo_ordenvisita);

		lblNom = (TextView) findViewById(R.id.tvcambiar);
		etOrden = (EditText) findViewById(R.id.editText3);
		etNueOrd = (EditText) findViewById(R.id.editText4);

		btYes = (Button) findViewById(R.id.btSi);
		btCancelar = (Button) findViewById(R.id.btCancelar);
		btPrimero = (Button) findViewById(R.id.btprimero);
		btUltimo = (Button) findViewById(R.id.btultimo);

		btPrimero.setOnClickListener(this);
		btUltimo.setOnClickListener(this);
		btYes.setOnClickListener(this);
		btCancelar.setOnClickListener(this);

		// Requests a visible keyboard so the new position can be typed straight into etNueOrd,
		// which takes focus below.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Converts the zero-based stored order for display; piOldOrd 4 shows as 5.
		etOrden.setText(String.valueOf(piOldOrd+1));

		lblNom.setText(pcNomFis);
		etOrden.setEnabled(false);
		etNueOrd.requestFocus();
	}

	
	/**
	 * Non-cancellable message with one closing button; onClick uses it when no new position was
	 * entered.
	 */
	public void Aviso(String cMensaje){
		pcResp="";
		AlertDialog.Builder builder = new AlertDialog.Builder(this.c);
		builder.setTitle("Teradroid (Madinsa)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					DialogInterface dialog, int id) {

				pcResp = "";
				dialog.cancel();
				dialog.dismiss();
			}//onClick
		});
		// Se crea el cuadro de dialogo
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private Context getActivity() {
		return this.c;
	}
	
	/**
	 * Returns plResul once Yes or No is pressed. Each button stores the answer and posts a message
	 * to a handler whose callback throws RuntimeException. Looper.loop() keeps dispatching UI
	 * events meanwhile, and the throw unwinds out of the loop into the catch so the method can
	 * return. It needs a thread with a Looper, which both Handler and Looper.loop() require.
	 */
	public boolean AvisoYN(String title, String message, Context context)
	{
	    
	    final Handler handler = new Handler(new Handler.Callback() {

	        @Override
	        public boolean handleMessage(Message msg)
	        {
	            throw new RuntimeException();
	        }
	    });

	    AlertDialog.Builder alert = new AlertDialog.Builder(this.c);

	    alert.setTitle(title);
	    alert.setMessage(message);

	    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int whichButton)
	        {                
	            // just send a new message to handler
	        	plResul=true;
	            handler.sendMessage(handler.obtainMessage());
	        }
	    });

	    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int whichButton)
	        {
	        	plResul=false;
	            handler.sendMessage(handler.obtainMessage());
	        }
	    });

	    alert.show();

	    try { 
	          Looper.loop();    // Loop in the message queue
	    }
	    catch(RuntimeException e) {
	          // work done, dialog finished
	    }

	    return plResul;
	}
	
	/**
	 * Shows the dialogo_comun layout with only the single-button row visible, and blocks until
	 * that button is pressed, using the same nested-loop technique as AvisoYN.
	 */
	public void AvisoVOLVER(String cTitu,String cMensaje, String cMensaje2, String cAccion){
		Button btOK;
		
		TextView tvTitu;
		TextView tvMensa;
		TextView tvMensa2;
		
		LinearLayout lybtYN;
		LinearLayout lybtAcep;
		
		customDialog = new Dialog(c,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	customDialog.setCancelable(false);
    	customDialog.setContentView(R.layout.dialogo_comun);
    	
    	btOK=(Button) customDialog.findViewById(R.id.btAceptar);
    	tvTitu=(TextView) customDialog.findViewById(R.id.tvTitulo);
    	tvMensa=(TextView) customDialog.findViewById(R.id.tvMsj1);
    	tvMensa2=(TextView) customDialog.findViewById(R.id.tvMsj2);
    	lybtYN=(LinearLayout) customDialog.findViewById(R.id.lyBtYN);
    	lybtAcep=(LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
    	
    	tvTitu.setText(cTitu);
    	tvMensa.setText(cMensaje);
    	tvMensa2.setText(cMensaje2);
    	tvMensa.setText(cMensaje);
    	
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		
    
    	final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				throw new RuntimeException();
			}
		});
    	btOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// ACEPTAR
				customDialog.dismiss();
				// sendMessage only queues the message, so the rest of this click handler still
				// runs before the throw ends the loop below.
				handler.sendMessage(handler.obtainMessage());
				
		    	if (cAccion.trim().equals("etPagado")) {
		    	} else if (cAccion.trim().equals("etEfectivo")) {
		    	}
				
			}});
    	
    	customDialog.show();
    	
		//  wait until the dialog is closed
	    try { 
	          Looper.loop();    // Loop in the message queue
	    }
	    catch(RuntimeException e) {
	          // work done, dialog finished
	    }
	    
    }
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.btSi:

			// An empty field shows a warning and keeps the dialog open; otherwise the trimmed text
			// is parsed and reported.
			if (etNueOrd.getText().toString().trim().equals("")){
				Aviso("No existe Nueva posicion");
			}else{
				piNewOrd=Integer.parseInt(etNueOrd.getText().toString().trim());
				myListener.finDialogo(piInd,"YES", piNewOrd);
				dismiss();
			}
			break;

		case R.id.btCancelar:
			myListener.finDialogo(piInd,"CANCELAR", 0);
			dismiss();
			break;

		case R.id.btprimero:
			// These two only fill the field; the position is reported only when the accept button
			// is pressed.
			etNueOrd.setText(String.valueOf(1));
			break;
		case R.id.btultimo:
			etNueOrd.setText(String.valueOf(piUltimo));
			break;
	
		// Any other view id closes the dialog without notifying the listener.
		default:
			dismiss();
			break;
		}

	}

	
}
