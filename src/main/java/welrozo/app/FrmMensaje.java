/*
 * Shows a message dialog whose title and three text lines come from Intent extras, colours it
 * green or red, and picks which buttons appear from the "Ventana" extra naming the calling screen.
 * onCreate reads the extras into fields, binds the views, applies the colour, wires the listeners
 * in Eventos and then lets TestPantalla set button visibility. Every button ends the activity with
 * RESULT_OK or RESULT_CANCELED. For the "FrmXm-Mas" and "FrmXm-Menos" callers, the article code
 * and press value (plus position for Mas) go back in the result Intent.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FrmMensaje extends Activity {
	
//	_Objetos
	private Button btnSalir;
	private Button btnYES;
	private Button btnNO;
	private Button btIcono,btPrepara;
	private TextView tvtitulo,tv1,tv2,tv3;
	private LinearLayout lyButon,lyTodo,lyIni,lyFin,lyPrepara;
	private Button btTodo;
	
//	_Variables
	private String pcTitulo="";
	private String pcTv1="";
	private String pcTv2="";
	private String pcTv3="";
	
	private String pcVentana="";
	
	/**
	 * These are only filled for the FrmXm callers; for any other caller they stay null or 0.
	 */
	private String pcArt;
	private int piPress;
	private int piPosicion;
	private String pcAviso;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_mensaje);
		setTitle("AVISO");
		
//		_Recibe Parametros
		Bundle bundle = getIntent().getExtras();
		pcTitulo=bundle.getString("titulo");
		pcTv1=bundle.getString("tv1");
		pcTv2=bundle.getString("tv2");
		pcTv3=bundle.getString("tv3");
 
		// The "" default also covers an explicit null value, so the later trim() calls on
		// pcVentana always get a string.
		pcVentana=bundle.getString("Ventana","");
		if (pcVentana.trim().equals("FrmXm-Mas")) { 
			pcArt=bundle.getString("Codigo");
			piPress=bundle.getInt("prese");
			piPosicion=bundle.getInt("posicion");
		}
		if (pcVentana.trim().equals("FrmXm-Menos")) { 
			pcArt=bundle.getString("Codigo");
			piPress=bundle.getInt("prese");
		}
		
		// Only the exact, case-sensitive value "Verde" gives the green look; any other value,
		// including the default "rojo", gives red.
		pcAviso=bundle.getString("Aviso","rojo"); 
		
		
		
		// _Mapear Objetos
		btTodo=(Button) findViewById(R.id.btTodo); 
		tvtitulo=(TextView) findViewById(R.id.tvtitulo);
		tv1=(TextView) findViewById(R.id.tv1);
		tv2=(TextView) findViewById(R.id.tv2);
		tv3=(TextView) findViewById(R.id.tv3);
		
		btnSalir=(Button) findViewById(R.id.btnSalir);
		btnYES=(Button) findViewById(R.id.btSi);
		btnNO=(Button) findViewById(R.id.btNo);
		btIcono=(Button) findViewById(R.id.button);
		
		lyButon=(LinearLayout) findViewById(R.id.lyButon);
		lyTodo=(LinearLayout) findViewById(R.id.lyTodo);
		lyIni=(LinearLayout) findViewById(R.id.lyIni);
		lyFin=(LinearLayout) findViewById(R.id.lyFin);
		lyPrepara=(LinearLayout) findViewById(R.id.lyPrepara);
		btPrepara=(Button) findViewById(R.id.btPrepara);
		
		// Missing text extras stay null and are left untrimmed; setText then shows them as empty.
		if (pcTitulo!=null) { pcTitulo=pcTitulo.trim(); }
		if (pcTv1!=null) { pcTv1=pcTv1.trim(); }
		if (pcTv2!=null) { pcTv2=pcTv2.trim(); }
		if (pcTv3!=null) { pcTv3=pcTv3.trim(); }

		tvtitulo.setText(pcTitulo);
		tv1.setText(pcTv1);
		tv2.setText(pcTv2);
		tv3.setText(pcTv3);
		
		// TestPantalla runs after this, so the Mas and Menos callers override this colour with
		// green and red respectively.
		if (pcAviso.equals("Verde")) {
			btnNO.setText("ACEPTAR");
			Verde();
		} else {
			Rojo();
		}
		
		
		Eventos();
		TestPantalla();
	}
	
	/**
	 * A base split comes first: "FrmPagares" keeps YES/NO and hides exit/icon, while every other
	 * caller keeps exit/icon. The caller-specific blocks below then override it, and the last
	 * matching block wins.
	 */
	private void TestPantalla() {
		
		if (pcVentana.trim().equals("FrmPagares")==true) {
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
		} else {
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
		}


        // A caller that sends no Ventana gets YES/NO. With a blank tv2, for example a one-line
        // alert, only NO is left, so the user can just dismiss.
        if (pcVentana.trim().equals("")==true) {
            btnNO.setVisibility(View.VISIBLE);
            btnYES.setVisibility(View.VISIBLE);
            btnSalir.setVisibility(View.GONE);
            btIcono.setVisibility(View.GONE);

            if (pcTv2==null || pcTv2.trim().equals("")==true) {
                btnYES.setVisibility(View.GONE);
            }

        }

		
		if (pcVentana.trim().equals("FrmAlbaranCircuYN")==true) {
			btnNO.setVisibility(View.VISIBLE);
			btnYES.setVisibility(View.VISIBLE);
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
			btnYES.setText("SI");
			btnNO.setText("NO");
		}

		if (pcVentana.trim().equals("FrmDtoMercancia2")==true) {
			btnNO.setVisibility(View.VISIBLE);
			btnYES.setVisibility(View.VISIBLE);
			btnSalir.setVisibility(View.GONE);
			btIcono.setVisibility(View.GONE);
		}
		
		if (pcVentana.trim().equals("FrmDesglosePAgo")==true) {
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
			btnSalir.setVisibility(View.VISIBLE);
			btIcono.setVisibility(View.VISIBLE);
		}
		
		// Hides the normal button bar and shows lyTodo, whose btTodo returns code, press and
		// position.
		if (pcVentana.trim().equals("FrmXm-Mas")==true) {
			lyButon.setVisibility(View.GONE);
			lyTodo.setVisibility(View.VISIBLE);
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
			btnSalir.setVisibility(View.VISIBLE);
			btIcono.setVisibility(View.GONE);
			Verde();
			
			tv1.requestFocus();
		} 
		
		
		// Shows lyPrepara instead, whose btPrepara returns code and press without a position.
		if (pcVentana.trim().equals("FrmXm-Menos")==true) {
			lyButon.setVisibility(View.GONE);
			lyTodo.setVisibility(View.GONE);
			btnNO.setVisibility(View.GONE);
			btnYES.setVisibility(View.GONE);
			btnSalir.setVisibility(View.VISIBLE);
			btIcono.setVisibility(View.VISIBLE);
			lyPrepara.setVisibility(View.VISIBLE);
			Rojo();
		}
		
		
	}

	/**
	 * Only the gradients and the YES, NO and btTodo buttons are recoloured; btnSalir and btPrepara
	 * keep their layout look.
	 */
	private void Verde() {
		lyIni.setBackgroundResource(R.drawable.degradado_verde);
		lyFin.setBackgroundResource(R.drawable.degradado_verde);
		btTodo.setBackgroundResource(R.drawable.efecto_btnverde);
		btnYES.setBackgroundResource(R.drawable.efecto_btnverde);
		btnNO.setBackgroundResource(R.drawable.efecto_btnverde);
	}
	
	private void Rojo() {
		lyIni.setBackgroundResource(R.drawable.degradado_rojo);
		lyFin.setBackgroundResource(R.drawable.degradado_rojo);
		btTodo.setBackgroundResource(R.drawable.efecto_btnrojo);
		btnYES.setBackgroundResource(R.drawable.efecto_btnrojo);
		btnNO.setBackgroundResource(R.drawable.efecto_btnrojo);
	}
	
	
	private void Eventos() {
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For the FrmXm callers, exit means cancel, so they can tell it apart from the
				// RESULT_OK sent by btTodo and btPrepara. Every other caller gets RESULT_OK from
				// exit.
				if (pcVentana.trim().equals("FrmXm-Mas")
					|| pcVentana.trim().equals("FrmXm-Menos"))
				{
					setResult(RESULT_CANCELED);
					finish();
				} else {
					setResult(RESULT_OK);
					finish();
				}
				
			}
		});
		
		btnYES.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccionYES();
			}
		});
		
		btnNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccionNO();
			}
		});
		
		btTodo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply keys are "Codigo", "Press" and "posicion"; the incoming press key was
				// "prese", so callers must read "Press".
				Intent resultIntent = new Intent();
				resultIntent.putExtra("Codigo", pcArt);
				resultIntent.putExtra("Press", piPress);
				resultIntent.putExtra("posicion", piPosicion);
				setResult(RESULT_OK,resultIntent);
				finish();
			}
		});
		btPrepara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("Codigo", pcArt);
				resultIntent.putExtra("Press", piPress);
				setResult(RESULT_OK,resultIntent);
				finish();
			}
		});
		
		
	}


	/**
	 * Both branches set RESULT_OK and close, so YES means OK for every caller.
	 */
	private void AccionYES() {
		if (pcVentana.trim().equals("FrmDtoMercancia")) {
			setResult(RESULT_OK);
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}
		
		return;
	}
	/**
	 * "FrmDtoMercancia" is matched exactly, so "FrmDtoMercancia2" takes the else branch. That
	 * branch finishes without setResult, which leaves Android's default RESULT_CANCELED.
	 */
	private void AccionNO() {
		if (pcVentana.trim().equals("FrmDtoMercancia")) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			finish();	
		}
		return;
	}






}
