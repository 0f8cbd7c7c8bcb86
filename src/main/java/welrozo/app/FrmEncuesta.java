/*
 * Shows a survey of up to three linked questions for one client, where each question is answered
 * through up to five spinners that share a single option list, and saves the chosen texts.
 * onCreate takes the survey, route, client and DE values from the intent, and LoadFrm then opens
 * the database, builds every Gestor* object on that one handle and loads general data, agent and
 * client. After that, leeEncuesta and cargaPantalla fill question 1. Each selection updates a
 * pctexto_* field, and TestItemSpinner may then fill and reveal the next question. OK validates
 * with TestEncuesta, saves with GrabaEncuesta and closes through Salida.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ComboAdapterSimple;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorEncuestaPreg;
import welrozo.bbdd.GestorEncuestaResp;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.Combo;
import welrozo.beans.EncuestasPreg;
import welrozo.beans.General;
import welrozo.uti.PendCobroDialog;

/**
 * All screen state lives in instance fields: the answer texts, the loaded survey, client, agent
 * and general beans, and the open database handle. The handle is opened in LoadFrm and stays open
 * until Salida or onDestroy closes it.
 */
public class FrmEncuesta extends Activity{

	private Activity Actividad;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;
	private GestorEncuestaResp gestorENCResp;
	private GestorEncuestaPreg gestorENCPreg;
	private Cliente oCliente;
	private EncuestasPreg oEncuestaPreg;
	private General oGeneral;
	private Agente oAgente;
	private	LinearLayout lyCliente,lyPreg2,lyPreg3;
	private TextView txtCod,txtDE,txtNomF,txtNomC;
	private TextView tvPregunta1,tvPregunta2,tvPregunta3,tvTitulo;
	private Spinner sp1r1,sp1r2,sp1r3,sp1r4,sp1r5;
	private Spinner sp2r1,sp2r2,sp2r3,sp2r4,sp2r5;
	private Spinner sp3r1,sp3r2,sp3r3,sp3r4,sp3r5;
	private Combo oCombo;
	/**
	 * Current text of each answer spinner, named sp<question>r<slot>. Each starts empty so
	 * TestEncuesta can trim it even if no selection event has fired. A listener sets it to the row
	 * text, clears it when the text repeats a sibling's, and empties it on onNothingSelected.
	 */
	private String pctexto_sp1r1 = "";
	private String pctexto_sp1r2 = "";
	private String pctexto_sp1r3 = "";
	private String pctexto_sp1r4 = "";
	private String pctexto_sp1r5 = "";
	private String pctexto_sp2r1 = "";
	private String pctexto_sp2r2 = "";
	private String pctexto_sp2r3 = "";
	private String pctexto_sp2r4 = "";
	private String pctexto_sp2r5 = "";
	private String pctexto_sp3r1 = "";
	private String pctexto_sp3r2 = "";
	private String pctexto_sp3r3 = "";
	private String pctexto_sp3r4 = "";
	private String pctexto_sp3r5 = "";
	/**
	 * pcMensaERR holds the message of the last load failure shown by onCreate. pcShLicencia comes
	 * from leeParametros and appears in every Aviso title. pcNomF and pcNomC start from the intent
	 * and are replaced by the client's names when the client is found.
	 */
	private String pcShLicencia,pcCodCli,pcMensaERR,pcNombre,pcNomF,pcNomC;
	/**
	 * Survey code, route and DE number from the intent extras "Encuesta", "Ruta" and "DE". They
	 * are passed as strings to the question reader, the client reader and the save call.
	 */
	private int piCodigo,piRutaMov,piDE;

	private Button btnOK,btnCancelar;
	
	/**
	 * Result of the last yes/no question: the Yes and No buttons of DialogoAviso set it, and so
	 * does Cancel when nothing was answered. Callers read it right after DialogoAviso returns to
	 * decide whether to leave the screen.
	 */
	private boolean plResul;
	public PendCobroDialog.myOnClickListener myListener;
	/**
	 * customDialog is the dialog built by DialogoAviso. handler is the object whose callback
	 * throws to end that method's nested message loop.
	 */
	private Dialog customDialog = null;
	private Handler handler = null;

	/**
	 * Helper and writable database opened by AbrirBD. Every gestor built in CargaGestores works on
	 * this same db object, so it must stay open while the screen is in use.
	 */
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras must be read before LoadFrm runs, because LoadFrm uses the client code and DE
		// number to look up the client.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_encuesta);

		// getExtras is assumed to be non-null here. Every key below is read without a check, and
		// getInt gives 0 for a missing key.
		Bundle bundle = getIntent().getExtras();

		Actividad = this;
		piCodigo = bundle.getInt("Encuesta");
		pcNombre = bundle.getString("Nombre");
		piRutaMov = bundle.getInt("Ruta");
		pcCodCli = bundle.getString("Cliente");
		piDE = bundle.getInt("DE");
		// These two intent values are used only until CargaCliente finds the client, which
		// replaces them with the names stored in the database.
		pcNomF = bundle.getString("NomF");
		pcNomC = bundle.getString("NomC");

		setTitle("Encuestas");

		lyCliente	=(LinearLayout) findViewById(R.id.lyCliente);
		lyPreg2	    =(LinearLayout) findViewById(R.id.lyPreg2);
		lyPreg3	    =(LinearLayout) findViewById(R.id.lyPreg3);
		tvPregunta1 =(TextView) findViewById(R.id.tvPregunta1);
		tvPregunta2 =(TextView) findViewById(R.id.tvPregunta2);
		tvPregunta3 =(TextView) findViewById(R.id.tvPregunta3);
		tvTitulo    =(TextView) findViewById(R.id.tvTitulo);
		sp1r1 = (Spinner)findViewById(R.id.sp1r1);
		sp1r2 = (Spinner)findViewById(R.id.sp1r2);
		sp1r3 = (Spinner)findViewById(R.id.sp1r3);
		sp1r4 = (Spinner)findViewById(R.id.sp1r4);
		sp1r5 = (Spinner)findViewById(R.id.sp1r5);
		sp2r1 = (Spinner)findViewById(R.id.sp2r1);
		sp2r2 = (Spinner)findViewById(R.id.sp2r2);
		sp2r3 = (Spinner)findViewById(R.id.sp2r3);
		sp2r4 = (Spinner)findViewById(R.id.sp2r4);
		sp2r5 = (Spinner)findViewById(R.id.sp2r5);
		sp3r1 = (Spinner)findViewById(R.id.sp3r1);
		sp3r2 = (Spinner)findViewById(R.id.sp3r2);
		sp3r3 = (Spinner)findViewById(R.id.sp3r3);
		sp3r4 = (Spinner)findViewById(R.id.sp3r4);
		sp3r5 = (Spinner)findViewById(R.id.sp3r5);
		txtCod	    =(TextView) findViewById(R.id.textView1);
		txtDE		=(TextView) findViewById(R.id.textView4);
		txtNomF		=(TextView) findViewById(R.id.textView5);
		txtNomC		=(TextView) findViewById(R.id.textView6);
		btnCancelar	=(Button)   findViewById(R.id.btnCancelar);
		OcultaTeclado();
		// Cancel leaves at once only when question 1 has no answer in any slot. Otherwise it asks
		// for confirmation and leaves only if Yes was pressed.
		btnCancelar.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				boolean llsp1r1 = false;
				boolean llsp1r2 = false;
				boolean llsp1r3 = false;
				boolean llsp1r4 = false;
				boolean llsp1r5 = false;	

				// A null field, a blank field and the placeholder row all count as "not answered".
				// Only question 1 is looked at, because questions 2 and 3 can only appear after a
				// question 1 answer has been accepted.
				if(pctexto_sp1r1==null || pctexto_sp1r1.trim().equals("") || pctexto_sp1r1.trim().equals("Seleccionar..."))
					llsp1r1=true;

				if(pctexto_sp1r2==null || pctexto_sp1r2.trim().equals("") || pctexto_sp1r2.trim().equals("Seleccionar..."))
					llsp1r2=true;

				if(pctexto_sp1r3==null || pctexto_sp1r3.trim().equals("") || pctexto_sp1r3.trim().equals("Seleccionar..."))
					llsp1r3=true;

				if(pctexto_sp1r4==null || pctexto_sp1r4.trim().equals("") || pctexto_sp1r4.trim().equals("Seleccionar..."))
					llsp1r4=true;

				if(pctexto_sp1r5==null || pctexto_sp1r5.trim().equals("") || pctexto_sp1r5.trim().equals("Seleccionar..."))
					llsp1r5=true;

				if(llsp1r1 && llsp1r2 && llsp1r3 && llsp1r4 && llsp1r5)
					plResul=true;
				else {
					// With lYesNo true, DialogoAviso does not return until Yes or No is pressed.
					// plResul therefore holds the user's choice when the next check runs.
					DialogoAviso("Encuestas","","¿Desea salir de la encuesta sin grabar?",true);
				}
				if(plResul)
					Salida();
			}
		});
		btnOK=    	(Button)	findViewById(R.id.btnOK);
		OcultaTeclado();
		btnOK.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Nothing is written unless validation passes. On failure, TestEncuesta has
				// already shown a non-blocking message and the screen stays open for corrections.
				if(TestEncuesta())
				{
					GrabaEncuesta();
					Salida();
				}

			}
		});

		// When loading fails, a blocking yes/no dialog shows the error. Yes closes the screen. No
		// leaves it open, but empty, because the question loading in the else branch is skipped.
		if(!LoadFrm())
		{
			DialogoAviso(pcMensaERR,"","Abandonamos ventana de encuestas",true);
			if(plResul)
				Salida();
		}
		else
		{
			//------------------------------------------------
			// Lee encuesta
			try {
				// If the question definition cannot be read, cargaPantalla is skipped and the
				// spinners stay without adapters. An exception while filling the screen shows a
				// message instead.
				if (leeEncuesta())
					cargaPantalla();	
			} catch (Exception e) {
				pcMensaERR="Error al cargar vista de encuestas";
				Aviso(pcMensaERR);
			}

		}
	}	

	/**
	 * Turns null and placeholder values into empty strings, then passes the survey code, route,
	 * client and DE followed by the fifteen answers in order. That order is question 1 slots 1 to
	 * 5, then question 2, then question 3. It does nothing when gestorENCResp was never created,
	 * which happens if LoadFrm stopped before CargaGestores.
	 */
	protected void GrabaEncuesta() {
		if(gestorENCResp!=null)
		{
			// The trimmed text is only used for the comparison. Answers that are kept are stored
			// exactly as the spinner row gave them, including any surrounding spaces.
			if(pctexto_sp1r1 == null ||  pctexto_sp1r1.trim().equals("Seleccionar...")) pctexto_sp1r1 = "";
			if(pctexto_sp1r2 == null ||  pctexto_sp1r2.trim().equals("Seleccionar...")) pctexto_sp1r2 = "";
			if(pctexto_sp1r3 == null ||  pctexto_sp1r3.trim().equals("Seleccionar...")) pctexto_sp1r3 = "";
			if(pctexto_sp1r4 == null ||  pctexto_sp1r4.trim().equals("Seleccionar...")) pctexto_sp1r4 = "";
			if(pctexto_sp1r5 == null ||  pctexto_sp1r5.trim().equals("Seleccionar...")) pctexto_sp1r5 = "";

			if(pctexto_sp2r1 == null ||  pctexto_sp2r1.trim().equals("Seleccionar...")) pctexto_sp2r1 = "";
			if(pctexto_sp2r2 == null ||  pctexto_sp2r2.trim().equals("Seleccionar...")) pctexto_sp2r2 = "";
			if(pctexto_sp2r3 == null ||  pctexto_sp2r3.trim().equals("Seleccionar...")) pctexto_sp2r3 = "";
			if(pctexto_sp2r4 == null ||  pctexto_sp2r4.trim().equals("Seleccionar...")) pctexto_sp2r4 = "";
			if(pctexto_sp2r5 == null ||  pctexto_sp2r5.trim().equals("Seleccionar...")) pctexto_sp2r5 = "";

			if(pctexto_sp3r1 == null ||  pctexto_sp3r1.trim().equals("Seleccionar...")) pctexto_sp3r1 = "";
			if(pctexto_sp3r2 == null ||  pctexto_sp3r2.trim().equals("Seleccionar...")) pctexto_sp3r2 = "";
			if(pctexto_sp3r3 == null ||  pctexto_sp3r3.trim().equals("Seleccionar...")) pctexto_sp3r3 = "";
			if(pctexto_sp3r4 == null ||  pctexto_sp3r4.trim().equals("Seleccionar...")) pctexto_sp3r4 = "";
			if(pctexto_sp3r5 == null ||  pctexto_sp3r5.trim().equals("Seleccionar...")) pctexto_sp3r5 = "";

			gestorENCResp.graba(String.valueOf(piCodigo),String.valueOf(piRutaMov),pcCodCli,String.valueOf(piDE),
					pctexto_sp1r1,pctexto_sp1r2,pctexto_sp1r3,pctexto_sp1r4,pctexto_sp1r5,
					pctexto_sp2r1,pctexto_sp2r2,pctexto_sp2r3,pctexto_sp2r4,pctexto_sp2r5,
					pctexto_sp3r1,pctexto_sp3r2,pctexto_sp3r3,pctexto_sp3r4,pctexto_sp3r5);
		}
	}

	/**
	 * Returns true when every visible question has at least one answer. Otherwise it shows a
	 * message naming the first unanswered question and returns false. Example: question 1 answered
	 * in slot 3 only and question 2 hidden gives true, without looking at questions 2 or 3.
	 */
	protected boolean TestEncuesta() {
		// Works on trimmed local copies, so the fields are not changed and GrabaEncuesta still
		// receives the original texts.
		String ctexto_sp1r1 = pctexto_sp1r1.trim();
		String ctexto_sp1r2 = pctexto_sp1r2.trim();
		String ctexto_sp1r3 = pctexto_sp1r3.trim();
		String ctexto_sp1r4 = pctexto_sp1r4.trim();
		String ctexto_sp1r5 = pctexto_sp1r5.trim();

		if(ctexto_sp1r1.equals("Seleccionar...")) ctexto_sp1r1 = "";
		if(ctexto_sp1r2.equals("Seleccionar...")) ctexto_sp1r2 = "";
		if(ctexto_sp1r3.equals("Seleccionar...")) ctexto_sp1r3 = "";
		if(ctexto_sp1r4.equals("Seleccionar...")) ctexto_sp1r4 = "";
		if(ctexto_sp1r5.equals("Seleccionar...")) ctexto_sp1r5 = "";		

		String ctexto_sp2r1 = pctexto_sp2r1.trim();
		String ctexto_sp2r2 = pctexto_sp2r2.trim();
		String ctexto_sp2r3 = pctexto_sp2r3.trim();
		String ctexto_sp2r4 = pctexto_sp2r4.trim();
		String ctexto_sp2r5 = pctexto_sp2r5.trim();	

		if(ctexto_sp2r1.equals("Seleccionar...")) ctexto_sp2r1 = "";
		if(ctexto_sp2r2.equals("Seleccionar...")) ctexto_sp2r2 = "";
		if(ctexto_sp2r3.equals("Seleccionar...")) ctexto_sp2r3 = "";
		if(ctexto_sp2r4.equals("Seleccionar...")) ctexto_sp2r4 = "";
		if(ctexto_sp2r5.equals("Seleccionar...")) ctexto_sp2r5 = "";		

		String ctexto_sp3r1 = pctexto_sp3r1.trim();
		String ctexto_sp3r2 = pctexto_sp3r2.trim();
		String ctexto_sp3r3 = pctexto_sp3r3.trim();
		String ctexto_sp3r4 = pctexto_sp3r4.trim();
		String ctexto_sp3r5 = pctexto_sp3r5.trim();	

		if(ctexto_sp3r1.equals("Seleccionar...")) ctexto_sp3r1 = "";
		if(ctexto_sp3r2.equals("Seleccionar...")) ctexto_sp3r2 = "";
		if(ctexto_sp3r3.equals("Seleccionar...")) ctexto_sp3r3 = "";
		if(ctexto_sp3r4.equals("Seleccionar...")) ctexto_sp3r4 = "";
		if(ctexto_sp3r5.equals("Seleccionar...")) ctexto_sp3r5 = "";		

		// One non-empty slot out of the five is enough for a question to count as answered.
		if(ctexto_sp1r1.equals("") && ctexto_sp1r2.equals("") && ctexto_sp1r3.equals("") && ctexto_sp1r4.equals("") && ctexto_sp1r5.equals(""))
		{
			Aviso("No ha contestado a la pregunta 1");
			return false;
		}  

		// Whether a question is required depends only on the visibility of its layout, which
		// TestItemSpinner controls through the linked answers.
		if(lyPreg2.getVisibility()==View.VISIBLE)
		{
			if(ctexto_sp2r1.equals("") && ctexto_sp2r2.equals("") && ctexto_sp2r3.equals("") && ctexto_sp2r4.equals("") && ctexto_sp2r5.equals(""))
			{
				Aviso("No ha contestado a la pregunta 2");
				return false;
			}

			// Question 3 is checked only inside the question 2 branch. A visible question 3 under
			// a hidden question 2 is therefore never checked.
			if(lyPreg3.getVisibility()==View.VISIBLE)	
			{
				if(ctexto_sp3r1.equals("") && ctexto_sp3r2.equals("") && ctexto_sp3r3.equals("") && ctexto_sp3r4.equals("") && ctexto_sp3r5.equals(""))
				{
					Aviso("No ha contestado a la pregunta 3");
					return false;
				}
				else
					return true;
			}
			else
				return true;
		}
		else
			return true;
	}

	/**
	 * Starts with only question 1 showing. All three question texts are set now, but only question
	 * 1's spinners get options. The spinners of questions 2 and 3 are filled later by
	 * TestItemSpinner when a preceding answer is accepted.
	 */
	private void cargaPantalla() {
		// Inicializa preguntas
		lyPreg2.setVisibility(LinearLayout.GONE);
		lyPreg3.setVisibility(LinearLayout.GONE);

		//Pregunta 1
		tvPregunta1.setText(oEncuestaPreg.getFcEncPPreg1());
		tvPregunta2.setText(oEncuestaPreg.getFcEncPPreg2());
		tvPregunta3.setText(oEncuestaPreg.getFcEncPPreg3());

		cargaSpP1();
	}

	/**
	 * Reads the question definition for the survey code. It returns false when none is found, or
	 * when the read throws, in which case the exception message is shown as a Toast.
	 */
	private boolean leeEncuesta() 
	{
		try
		{
			oEncuestaPreg	= gestorENCPreg.lee(String.valueOf(piCodigo));
			return (oEncuestaPreg!=null);
		} 
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false; 
		}
	}		

	/**
	 * Runs the loading steps in order: open the database, read the parameters, build the gestors,
	 * then read general data, agent and client. Each step depends on the one before it. Any
	 * failure sets pcMensaERR and returns false. A missing client does not count as a failure: the
	 * screen is still used, with the client block hidden.
	 */
	private boolean LoadFrm() 
	{
		boolean lRes = true;

		pcMensaERR = "";

		if(AbrirBD())
		{
			leeParametros();
			CargaGestores();

			// Lee generales
			if(CargaGenerales())
			{
				// Lee agente
				if(!CargaAgente())
				{
					// oGeneral is known to be non-null here, since CargaGenerales returned true
					// only after reading it.
					pcMensaERR = "Agente " + oGeneral.getAge() + " no encontrado.";
					lRes = false;
				}
				else
				{
					// Lee cliente
					if(CargaCliente())
					{
						try {
							// Names stored in the database take the place of the ones passed in
							// the intent.
							pcNomF = oCliente.getNomFis();
							pcNomC = oCliente.getNomCom();

							// Spinner listeners are attached here, and also on the branch where
							// the client is not found.
							CargaClickSpinner();
							//Cargar datos pantalla
							tvTitulo.setText("Encuesta: "+pcNombre);
							txtCod.	setText(pcCodCli.trim());
							// The DE number is shown zero-padded to three digits, so 7 is shown as
							// "007".
							txtDE.	setText(String.format(Locale.getDefault(),"%03d",piDE));
							txtNomF.setText(pcNomF);
							txtNomC.setText(pcNomC);	
						} catch (Exception e) {
							pcMensaERR="Error al cargar el cliente";
							Aviso(pcMensaERR);
							lRes=false;
						}
					}
					else
					{
						// Without a client the survey can still be answered: the listeners are
						// attached, the client header is hidden and lRes stays true.
						CargaClickSpinner();
						lyCliente.setVisibility(LinearLayout.GONE);	
					}
				}
			}
			else
			{
				pcMensaERR = "ERROR en tabla GENERALES";
				lRes = false;
			}
		}
		else
		{
			pcMensaERR = "No existe BD";
			lRes = false;
		}
		return lRes;
	}

	/**
	 * Attaches fifteen listeners that follow one pattern. Each stores its spinner's text, rejects
	 * a text already held by another slot of the same question by resetting to the placeholder,
	 * and passes an accepted text to TestItemSpinner with its question and slot numbers.
	 */
	private void CargaClickSpinner() 
	{
		sp1r1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				// Uses the ComboAdapterSimple set by cargaSpP1, whose getNombre gives the visible
				// text of the row at that position.
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				// The field is set before the duplicate test, so the comparison below is made with
				// the new value.
				pctexto_sp1r1 = cTexto;

				// An empty row text skips both the duplicate test and the follow-up. The
				// placeholder text is not empty, so it goes through the duplicate test like any
				// answer.
				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp1r1.equals(pctexto_sp1r2) || pctexto_sp1r1.equals(pctexto_sp1r3) || pctexto_sp1r1.equals(pctexto_sp1r4) || pctexto_sp1r1.equals(pctexto_sp1r5))
					{
						cTexto="";
						pctexto_sp1r1 = cTexto;

						// Row 0 is always the placeholder row inserted by cargaSpP1, so this
						// undoes the repeated choice on screen.
						sp1r1.setSelection(0);

						// Warns only for a real answer text. Clashes between placeholder rows are
						// cleared silently.
						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					// Reached only for a text that is not empty and not a repeat. It may rebuild
					// and show or hide question 2.
					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,1,1);
				}
			}

			// When the spinner loses its selection, the slot is cleared so validation and saving
			// treat it as unanswered.
			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp1r1 = "";
			}
		});

		// Same pattern for slot 2 of question 1: duplicates are checked against slots 1, 3, 4 and
		// 5, and TestItemSpinner receives question 1, slot 2.
		sp1r2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp1r2 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp1r2.equals(pctexto_sp1r1) || pctexto_sp1r2.equals(pctexto_sp1r3) || pctexto_sp1r2.equals(pctexto_sp1r4) || pctexto_sp1r2.equals(pctexto_sp1r5))
					{
						cTexto="";
						pctexto_sp1r2 = cTexto;

						sp1r2.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,1,2);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp1r2 = "";
			}
		});

		// Slot 3 of question 1, checked against the other four slots of question 1.
		sp1r3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp1r3 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp1r3.equals(pctexto_sp1r1) || pctexto_sp1r3.equals(pctexto_sp1r2) || pctexto_sp1r3.equals(pctexto_sp1r4) || pctexto_sp1r3.equals(pctexto_sp1r5))
					{
						cTexto="";
						pctexto_sp1r3 = cTexto;

						sp1r3.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,1,3);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp1r3 = "";
			}
		});

		// Slot 4 of question 1, checked against the other four slots of question 1.
		sp1r4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp1r4 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp1r4.equals(pctexto_sp1r1) || pctexto_sp1r4.equals(pctexto_sp1r2) || pctexto_sp1r4.equals(pctexto_sp1r3) || pctexto_sp1r4.equals(pctexto_sp1r5))
					{
						cTexto="";
						pctexto_sp1r4 = cTexto;

						sp1r4.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,1,4);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp1r4 = "";
			}
		});

		// Slot 5 of question 1, checked against the other four slots of question 1.
		sp1r5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp1r5 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp1r5.equals(pctexto_sp1r1) || pctexto_sp1r5.equals(pctexto_sp1r2) || pctexto_sp1r5.equals(pctexto_sp1r3) || pctexto_sp1r5.equals(pctexto_sp1r4))
					{
						cTexto="";
						pctexto_sp1r5 = cTexto;

						sp1r5.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,1,5);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp1r5 = "";
			}
		});

		// Question 2 listeners look for duplicates only among question 2's own slots. Their call
		// to TestItemSpinner with question 2 is what can rebuild and reveal question 3.
		sp2r1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp2r1 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp2r1.equals(pctexto_sp2r2) || pctexto_sp2r1.equals(pctexto_sp2r3) || pctexto_sp2r1.equals(pctexto_sp2r4) || pctexto_sp2r1.equals(pctexto_sp2r5))
					{
						cTexto="";
						pctexto_sp2r1 = cTexto;

						sp2r1.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,2,1);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp2r1 = "";
			}
		});

		// Slot 2 of question 2, checked against the other four slots of question 2.
		sp2r2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp2r2 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp2r2.equals(pctexto_sp2r1) || pctexto_sp2r2.equals(pctexto_sp2r3) || pctexto_sp2r2.equals(pctexto_sp2r4) || pctexto_sp2r2.equals(pctexto_sp2r5))
					{
						cTexto="";
						pctexto_sp2r2 = cTexto;

						sp2r2.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,2,2);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp2r2 = "";
			}
		});

		// Slot 3 of question 2, checked against the other four slots of question 2.
		sp2r3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp2r3 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp2r3.equals(pctexto_sp2r1) || pctexto_sp2r3.equals(pctexto_sp2r2) || pctexto_sp2r3.equals(pctexto_sp2r4) || pctexto_sp2r3.equals(pctexto_sp2r5))
					{
						cTexto="";
						pctexto_sp2r3 = cTexto;

						sp2r3.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,2,3);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp2r3 = "";
			}
		});

		// Slot 4 of question 2, checked against the other four slots of question 2.
		sp2r4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp2r4 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp2r4.equals(pctexto_sp2r1) || pctexto_sp2r4.equals(pctexto_sp2r2) || pctexto_sp2r4.equals(pctexto_sp2r3) || pctexto_sp2r4.equals(pctexto_sp2r5))
					{
						cTexto="";
						pctexto_sp2r4 = cTexto;

						sp2r4.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,2,4);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp2r4 = "";
			}
		});

		// Slot 5 of question 2, checked against the other four slots of question 2.
		sp2r5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp2r5 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp2r5.equals(pctexto_sp2r1) || pctexto_sp2r5.equals(pctexto_sp2r2) || pctexto_sp2r5.equals(pctexto_sp2r3) || pctexto_sp2r5.equals(pctexto_sp2r4))
					{
						cTexto="";
						pctexto_sp2r5 = cTexto;

						sp2r5.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,2,5);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp2r5 = "";
			}
		});

		// Question 3 listeners only store and de-duplicate their answers. The question number 3
		// they pass to TestItemSpinner matches no case there, so nothing further changes.
		sp3r1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp3r1 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp3r1.equals(pctexto_sp3r2) || pctexto_sp3r1.equals(pctexto_sp3r3) || pctexto_sp3r1.equals(pctexto_sp3r4) || pctexto_sp3r1.equals(pctexto_sp3r5))
					{
						cTexto="";
						pctexto_sp3r1 = cTexto;

						sp3r1.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,3,1);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp3r1 = "";
			}
		});

		// Slot 2 of question 3, checked against the other four slots of question 3.
		sp3r2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp3r2 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp3r2.equals(pctexto_sp3r1) || pctexto_sp3r2.equals(pctexto_sp3r3) || pctexto_sp3r2.equals(pctexto_sp3r4) || pctexto_sp3r2.equals(pctexto_sp3r5))
					{
						cTexto="";
						pctexto_sp3r2 = cTexto;

						sp3r2.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,3,2);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp3r2 = "";
			}
		});

		// Slot 3 of question 3, checked against the other four slots of question 3.
		sp3r3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp3r3 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp3r3.equals(pctexto_sp3r1) || pctexto_sp3r3.equals(pctexto_sp3r2) || pctexto_sp3r3.equals(pctexto_sp3r4) || pctexto_sp3r3.equals(pctexto_sp3r5))
					{
						cTexto="";
						pctexto_sp3r3 = cTexto;

						sp3r3.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,3,3);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp3r3 = "";
			}
		});

		// Slot 4 of question 3, checked against the other four slots of question 3.
		sp3r4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp3r4 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp3r4.equals(pctexto_sp3r1) || pctexto_sp3r4.equals(pctexto_sp3r2) || pctexto_sp3r4.equals(pctexto_sp3r3) || pctexto_sp3r4.equals(pctexto_sp3r5))
					{
						cTexto="";
						pctexto_sp3r4 = cTexto;

						sp3r4.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,3,4);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp3r4 = "";
			}
		});

		// Slot 5 of question 3, checked against the other four slots of question 3.
		sp3r5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent,android.view.View v, int position, long id) 
			{
				ComboAdapterSimple adap = (ComboAdapterSimple)parent.getAdapter();
				String cTexto = adap.getNombre(position);

				pctexto_sp3r5 = cTexto;

				if(!cTexto.trim().equals(""))
				{
					// Comprobamos que la opción no se haya seleccionado ya
					if(pctexto_sp3r5.equals(pctexto_sp3r1) || pctexto_sp3r5.equals(pctexto_sp3r2) || pctexto_sp3r5.equals(pctexto_sp3r3) || pctexto_sp3r5.equals(pctexto_sp3r4))
					{
						cTexto="";
						pctexto_sp3r5 = cTexto;

						sp3r5.setSelection(0);

						if(!adap.getNombre(position).trim().equals("") && !adap.getNombre(position).trim().equals("Seleccionar..."))
							Aviso("Opcion ya seleccionada");
					}

					if(!cTexto.trim().equals(""))
						TestItemSpinner(cTexto,3,5);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)  
			{    
				pctexto_sp3r5 = "";
			}
		});

	}

	/**
	 * Decides whether the next question appears after an answer is accepted. The link number from
	 * the survey (1 to 5) picks which answer of the current question opens the next one. The next
	 * question is shown if the new value, or any slot of the current question, equals that
	 * answer's text. Example: with link 3 and Resp3 "B", picking "B" in any question 1 slot shows
	 * question 2. Picking another text hides it unless some other slot already holds "B".
	 */
	protected void TestItemSpinner(String cValor,int iPreg,int iResp) {
		String cPregResp;
		int iRespEnlace;

		switch (iPreg) {
		case 1:
			// The question 2 spinners are rebuilt on every accepted question 1 answer, which puts
			// them back on the placeholder row before the visibility is decided again.
			cargaSpP2();
			// Both later questions are hidden first, so a change in question 1 also hides question
			// 3 until question 2 is answered again.
			lyPreg2.setVisibility(LinearLayout.GONE);
			lyPreg3.setVisibility(LinearLayout.GONE);

			// A blank question 2 text forces link 0. That reaches the default case and keeps
			// question 2 hidden whatever the answer.
			if(oEncuestaPreg.getFcEncPPreg2().trim().equals(""))
				iRespEnlace=0;
			else
				iRespEnlace = oEncuestaPreg.getFiEncPRespEnlace2();

			switch (iRespEnlace) {
			case 1:
				cPregResp = oEncuestaPreg.getFcEncPPreg1Resp1();
				// The slot fields are compared as well as the new value, so another slot holding
				// the linked answer keeps question 2 visible after an unrelated choice.
				if(cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) || pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) || pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp))
					lyPreg2.setVisibility(LinearLayout.VISIBLE);
				break;
			case 2:
				cPregResp = oEncuestaPreg.getFcEncPPreg1Resp2();
				if(cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) || pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) || pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp))
					lyPreg2.setVisibility(LinearLayout.VISIBLE);
				break;
			case 3:
				cPregResp = oEncuestaPreg.getFcEncPPreg1Resp3();
				if(cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) || pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) || pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp))
					lyPreg2.setVisibility(LinearLayout.VISIBLE);
				break;
			case 4:
				cPregResp = oEncuestaPreg.getFcEncPPreg1Resp4();
				if(cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) || pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) || pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp))
					lyPreg2.setVisibility(LinearLayout.VISIBLE);
				break;
			case 5:
				cPregResp = oEncuestaPreg.getFcEncPPreg1Resp5();
				if(cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) || pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) || pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp))
					lyPreg2.setVisibility(LinearLayout.VISIBLE);
				break;

			default:
				break;
			}
			break;
		// Same rule one level down: a question 2 answer rebuilds question 3 and shows it through
		// link 3. Question 2's own visibility is left as it is.
		case 2:
			cargaSpP3();
			lyPreg3.setVisibility(LinearLayout.GONE);

			// A blank question 3 text gives link 0, so question 3 stays hidden.
			if(oEncuestaPreg.getFcEncPPreg3().trim().equals(""))
				iRespEnlace=0;
			else
				iRespEnlace = oEncuestaPreg.getFiEncPRespEnlace3();

			switch (iRespEnlace) {
			case 1:
				cPregResp = oEncuestaPreg.getFcEncPPreg2Resp1();
				if(cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) || pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) || pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp))
					lyPreg3.setVisibility(LinearLayout.VISIBLE);
				break;
			case 2:
				cPregResp = oEncuestaPreg.getFcEncPPreg2Resp2();
				if(cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) || pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) || pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp))
					lyPreg3.setVisibility(LinearLayout.VISIBLE);
				break;
			case 3:
				cPregResp = oEncuestaPreg.getFcEncPPreg2Resp3();
				if(cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) || pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) || pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp))
					lyPreg3.setVisibility(LinearLayout.VISIBLE);
				break;
			case 4:
				cPregResp = oEncuestaPreg.getFcEncPPreg2Resp4();
				if(cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) || pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) || pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp))
					lyPreg3.setVisibility(LinearLayout.VISIBLE);
				break;
			case 5:
				cPregResp = oEncuestaPreg.getFcEncPPreg2Resp5();
				if(cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) || pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) || pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp))
					lyPreg3.setVisibility(LinearLayout.VISIBLE);
				break;

			default:
				break;
			}
			break;
		}


	}

	/**
	 * Looks the client up by code and by the DE number written as plain decimal, so 7 becomes "7"
	 * here while the header shows "007". It returns false when no client is found, or when the
	 * read throws, which also shows a Toast.
	 */
	private boolean CargaCliente() 
	{
		try
		{
			// Grupo Cliente
			oCliente	= gestorCLI.leeCliente(pcCodCli,String.format(Locale.getDefault(),"%d",piDE));

			return (oCliente!=null);
		} 
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false; 
		}
	}

	/**
	 * Builds question 1's option list: placeholder "0" first, then the first iNumResp answer texts
	 * with keys "1" to "n". A count outside 1 to 5 leaves only the placeholder. Type 1 means one
	 * spinner. Otherwise as many spinners as answers share the list and the rest are hidden.
	 * Example: 3 answers of type 2 give 4 rows, with sp1r1 to sp1r3 filled and sp1r4 and sp1r5
	 * hidden.
	 */
	private void cargaSpP1() {
		ArrayList<Combo> arrPos;
		int iPosSpinner,iNumResp,iTipo;

		try
		{
			iPosSpinner=0;	

			iNumResp=oEncuestaPreg.getFiEncPNumResPreg1();

			arrPos=new ArrayList<Combo>();

			// Insertamos seleccionar
			oCombo = new Combo("0", "Seleccionar...");
			arrPos.add(oCombo);

			iTipo = oEncuestaPreg.getFiEncPTipoResPreg1();
			// With type 1 only sp1r1 stays visible. The iTipo != 1 block below is then skipped, so
			// slots 2 to 5 get no adapter.
			if(iTipo==1)
			{
				sp1r2.setVisibility(Spinner.GONE);
				sp1r3.setVisibility(Spinner.GONE);
				sp1r4.setVisibility(Spinner.GONE);
				sp1r5.setVisibility(Spinner.GONE);
			}

			switch (iNumResp) {
			case 1:
				// Primer item
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg1Resp1());
				if(oCombo!=null) arrPos.add(oCombo); 	
				break;
			case 2:
				// Primer item
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg1Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg1Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			case 3:
				// Primer item
				oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg1Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg1Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				// Tercer item
				oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg1Resp3());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			case 4:
				// Primer item
				oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg1Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg1Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				// Tercer item
				oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg1Resp3());
				if(oCombo!=null) arrPos.add(oCombo);
				// Cuarto item
				oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg1Resp4());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			case 5:
				// Primer item
				oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg1Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg1Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				// Tercer item
				oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg1Resp3());
				if(oCombo!=null) arrPos.add(oCombo);
				// Cuarto item
				oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg1Resp4());
				if(oCombo!=null) arrPos.add(oCombo);
				// Quinto item
				oCombo = new Combo("5", oEncuestaPreg.getFcEncPPreg1Resp5());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			default:
				break;
			}

			// Creación adaptador y asignación
			ComboAdapterSimple adap = new ComboAdapterSimple(this, arrPos);
			sp1r1.setAdapter(adap);
			// Position 0 is the placeholder row, so each spinner starts unanswered.
			sp1r1.setSelection(iPosSpinner);

			if(iTipo!=1)
			{
				if(iNumResp==2)
				{
					sp1r2.setAdapter(adap);
					sp1r2.setSelection(iPosSpinner);
					sp1r3.setVisibility(Spinner.GONE);
					sp1r4.setVisibility(Spinner.GONE);
					sp1r5.setVisibility(Spinner.GONE);
				}

				if(iNumResp==3)
				{
					sp1r2.setAdapter(adap);
					sp1r2.setSelection(iPosSpinner);
					sp1r3.setAdapter(adap);
					sp1r3.setSelection(iPosSpinner);
					sp1r4.setVisibility(Spinner.GONE);
					sp1r5.setVisibility(Spinner.GONE);
				}

				if(iNumResp==4)
				{
					sp1r2.setAdapter(adap);
					sp1r2.setSelection(iPosSpinner);
					sp1r3.setAdapter(adap);
					sp1r3.setSelection(iPosSpinner);
					sp1r4.setAdapter(adap);
					sp1r4.setSelection(iPosSpinner);
					sp1r5.setVisibility(Spinner.GONE);
				}

				if(iNumResp==5)
				{
					sp1r2.setAdapter(adap);
					sp1r2.setSelection(iPosSpinner);
					sp1r3.setAdapter(adap);
					sp1r3.setSelection(iPosSpinner);
					sp1r4.setAdapter(adap);
					sp1r4.setSelection(iPosSpinner);
					sp1r5.setAdapter(adap);
					sp1r5.setSelection(iPosSpinner);
				}
			}
		}
		catch(Exception ex)

		{
			// Any failure while building the list is only reported as a Toast. The spinners keep
			// whatever adapters they had before.
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Question 2 version of cargaSpP1, using the question 2 answer count, type and texts. It runs
	 * from TestItemSpinner each time a question 1 answer is accepted, and it replaces the question
	 * 2 adapters each time.
	 */
	private void cargaSpP2() {
		ArrayList<Combo> arrPos;
		int iPosSpinner,iNumResp,iTipo;

		try
		{
			iPosSpinner=0;	

			iNumResp=oEncuestaPreg.getFiEncPNumResPreg2();

			arrPos=new ArrayList<Combo>();

			// Insertamos seleccionar
			oCombo = new Combo("0", "Seleccionar...");
			arrPos.add(oCombo);

			// Type 1 keeps only sp2r1, as for question 1.
			iTipo = oEncuestaPreg.getFiEncPTipoResPreg2();
			if(iTipo==1)
			{
				sp2r2.setVisibility(Spinner.GONE);
				sp2r3.setVisibility(Spinner.GONE);
				sp2r4.setVisibility(Spinner.GONE);
				sp2r5.setVisibility(Spinner.GONE);
			}

			switch (iNumResp) {
			case 1:
				// Primer item
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg2Resp1());
				if(oCombo!=null) arrPos.add(oCombo); 	
				break;
			case 2:
				// Primer item
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg2Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg2Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			case 3:
				// Primer item
				oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg2Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg2Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				// Tercer item
				oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg2Resp3());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			case 4:
				// Primer item
				oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg2Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg2Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				// Tercer item
				oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg2Resp3());
				if(oCombo!=null) arrPos.add(oCombo);
				// Cuarto item
				oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg2Resp4());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			case 5:
				// Primer item
				oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg2Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg2Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				// Tercer item
				oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg2Resp3());
				if(oCombo!=null) arrPos.add(oCombo);
				// Cuarto item
				oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg2Resp4());
				if(oCombo!=null) arrPos.add(oCombo);
				// Quinto item
				oCombo = new Combo("5", oEncuestaPreg.getFcEncPPreg2Resp5());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			default:
				break;
			}

			// Creación adaptador y asignación
			ComboAdapterSimple adap = new ComboAdapterSimple(this, arrPos);
			sp2r1.setAdapter(adap);
			sp2r1.setSelection(iPosSpinner);

			if(iTipo!=1)
			{
				if(iNumResp==2)
				{
					sp2r2.setAdapter(adap);
					sp2r2.setSelection(iPosSpinner);
					sp2r3.setVisibility(Spinner.GONE);
					sp2r4.setVisibility(Spinner.GONE);
					sp2r5.setVisibility(Spinner.GONE);
				}

				if(iNumResp==3)
				{
					sp2r2.setAdapter(adap);
					sp2r2.setSelection(iPosSpinner);
					sp2r3.setAdapter(adap);
					sp2r3.setSelection(iPosSpinner);
					sp2r4.setVisibility(Spinner.GONE);
					sp2r5.setVisibility(Spinner.GONE);
				}

				if(iNumResp==4)
				{
					sp2r2.setAdapter(adap);
					sp2r2.setSelection(iPosSpinner);
					sp2r3.setAdapter(adap);
					sp2r3.setSelection(iPosSpinner);
					sp2r4.setAdapter(adap);
					sp2r4.setSelection(iPosSpinner);
					sp2r5.setVisibility(Spinner.GONE);
				}

				if(iNumResp==5)
				{
					sp2r2.setAdapter(adap);
					sp2r2.setSelection(iPosSpinner);
					sp2r3.setAdapter(adap);
					sp2r3.setSelection(iPosSpinner);
					sp2r4.setAdapter(adap);
					sp2r4.setSelection(iPosSpinner);
					sp2r5.setAdapter(adap);
					sp2r5.setSelection(iPosSpinner);
				}
			}
		}
		catch(Exception ex)

		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Question 3 version of cargaSpP1, using the question 3 count, type and texts. It is called
	 * from TestItemSpinner whenever a question 2 answer is accepted.
	 */
	private void cargaSpP3() {
		ArrayList<Combo> arrPos;
		int iPosSpinner,iNumResp,iTipo;

		try
		{
			iPosSpinner=0;	

			iNumResp=oEncuestaPreg.getFiEncPNumResPreg3();

			arrPos=new ArrayList<Combo>();

			// Insertamos seleccionar
			oCombo = new Combo("0", "Seleccionar...");
			arrPos.add(oCombo);

			// Type 1 keeps only sp3r1, as for the other questions.
			iTipo = oEncuestaPreg.getFiEncPTipoResPreg3();
			if(iTipo==1)
			{
				sp3r2.setVisibility(Spinner.GONE);
				sp3r3.setVisibility(Spinner.GONE);
				sp3r4.setVisibility(Spinner.GONE);
				sp3r5.setVisibility(Spinner.GONE);
			}

			switch (iNumResp) {
			case 1:
				// Primer item
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg3Resp1());
				if(oCombo!=null) arrPos.add(oCombo); 	
				break;
			case 2:
				// Primer item
				oCombo = new Combo("1",oEncuestaPreg.getFcEncPPreg3Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2",oEncuestaPreg.getFcEncPPreg3Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			case 3:
				// Primer item
				oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg3Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg3Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				// Tercer item
				oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg3Resp3());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			case 4:
				// Primer item
				oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg3Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg3Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				// Tercer item
				oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg3Resp3());
				if(oCombo!=null) arrPos.add(oCombo);
				// Cuarto item
				oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg3Resp4());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			case 5:
				// Primer item
				oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg3Resp1());
				if(oCombo!=null) arrPos.add(oCombo);
				// Segundo item
				oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg3Resp2());
				if(oCombo!=null) arrPos.add(oCombo);
				// Tercer item
				oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg3Resp3());
				if(oCombo!=null) arrPos.add(oCombo);
				// Cuarto item
				oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg3Resp4());
				if(oCombo!=null) arrPos.add(oCombo);
				// Quinto item
				oCombo = new Combo("5", oEncuestaPreg.getFcEncPPreg3Resp5());
				if(oCombo!=null) arrPos.add(oCombo);
				break;
			default:
				break;
			}

			// Creación adaptador y asignación
			ComboAdapterSimple adap = new ComboAdapterSimple(this, arrPos);
			sp3r1.setAdapter(adap);
			sp3r1.setSelection(iPosSpinner);

			if(iTipo!=1)
			{
				if(iNumResp==2)
				{
					sp3r2.setAdapter(adap);
					sp3r2.setSelection(iPosSpinner);
					sp3r3.setVisibility(Spinner.GONE);
					sp3r4.setVisibility(Spinner.GONE);
					sp3r5.setVisibility(Spinner.GONE);
				}

				if(iNumResp==3)
				{
					sp3r2.setAdapter(adap);
					sp3r2.setSelection(iPosSpinner);
					sp3r3.setAdapter(adap);
					sp3r3.setSelection(iPosSpinner);
					sp3r4.setVisibility(Spinner.GONE);
					sp3r5.setVisibility(Spinner.GONE);
				}

				if(iNumResp==4)
				{
					sp3r2.setAdapter(adap);
					sp3r2.setSelection(iPosSpinner);
					sp3r3.setAdapter(adap);
					sp3r3.setSelection(iPosSpinner);
					sp3r4.setAdapter(adap);
					sp3r4.setSelection(iPosSpinner);
					sp3r5.setVisibility(Spinner.GONE);
				}

				if(iNumResp==5)
				{
					sp3r2.setAdapter(adap);
					sp3r2.setSelection(iPosSpinner);
					sp3r3.setAdapter(adap);
					sp3r3.setSelection(iPosSpinner);
					sp3r4.setAdapter(adap);
					sp3r4.setSelection(iPosSpinner);
					sp3r5.setAdapter(adap);
					sp3r5.setSelection(iPosSpinner);
				}
			}
		}
		catch(Exception ex)

		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Every gestor gets the same db handle, so this must run after AbrirBD has succeeded, and the
	 * gestors must not be used after Salida closes it.
	 */
	private void CargaGestores() 
	{
		gestorGEN 			= new GestorGeneral(db);
		gestorAGE 			= new GestorAgente(db);		
		gestorCLI 			= new GestorCliente(db);		
		gestorENCPreg 		= new GestorEncuestaPreg(db);
		gestorENCResp 		= new GestorEncuestaResp(db);
	}		

	/**
	 * Reads the general settings row. It returns false when nothing is found or the read throws,
	 * and shows no message of its own, because LoadFrm reports the error.
	 */
	private boolean CargaGenerales()
	{
		try 
		{
			// Lee generales
			oGeneral	= gestorGEN.leeGeneral();

			return (oGeneral!=null);
		} catch (Exception e) 
		{
			return false;
		}
	}		

	/**
	 * Looks the agent up with the code from oGeneral, so CargaGenerales must have succeeded first.
	 * An exception is treated like a missing agent.
	 */
	private boolean CargaAgente() 
	{
		try 
		{
			// Lee agente
			oAgente	= gestorAGE.leeAgente(oGeneral.getAge());

			return (oAgente!=null);
		} catch (Exception e) 
		{
			return false;
		}
	}		


	/**
	 * Returns true once a writable database has been obtained. An exception shows its message as a
	 * Toast and returns false, which LoadFrm reports as "No existe BD".
	 */
	public boolean AbrirBD()
	{
		try 
		{
			myBDAdapter 	= new GestorBD(this);
			db 				= myBDAdapter.getWritableDatabase();

			return true;
		} 
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false; 
		}

	}
	/**
	 * Reads the "licencia" value from the private "parametros" preferences, with an empty default.
	 * It is read before any Aviso can be shown, since Aviso puts it in the title.
	 */
	public void leeParametros() 
	{
		SharedPreferences settings;

		// Leemos el parámetro de licencia
		settings=getSharedPreferences("parametros",MODE_PRIVATE);
		pcShLicencia=settings.getString("licencia","");	
	}

	/**
	 * Closes the database before finishing. onDestroy checks isOpen, so the handle is not closed
	 * twice.
	 */
	private void Salida()
	{
		if(db!=null) db.close();

		finish();
	}
	/**
	 * Sets the window's soft input mode to keep the keyboard hidden, and also hides it right away
	 * if a view already has focus.
	 */
	private void OcultaTeclado()
	{
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//Ocultar el teclado despues de pantalla activa
		InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View cur_focus= this.getCurrentFocus();
		if (cur_focus!=null) {
			imm.hideSoftInputFromWindow(cur_focus.getWindowToken(),0);
		}
	}

	/**
	 * Shows a custom dialog with a title and two message lines, always with the Yes and No
	 * buttons. With lYesNo true it blocks the calling thread: Looper.loop() runs a nested message
	 * loop until a button press posts a message whose handler throws. The catch below absorbs that
	 * exception and the method returns with plResul set.
	 */
	public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo){

		// El handler corta el bucle modal lanzando una excepción al pulsar un botón
		if(lYesNo) {
			handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					// Throwing here is what ends the nested Looper.loop() call. The exception
					// travels out of loop() and is caught in this method.
					throw new RuntimeException();
				}
			});
		}

		customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog cannot be cancelled, so only the two buttons can close it and post the
		// message that ends the loop.
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		//Titulo
		TextView tvTitu=(TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		//Mensaje parrafo1
		TextView tvMensa=(TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		//Mensaje parrafo2
		TextView tvMensa2=(TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		//Botones
		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);
		// The Yes/No button row is shown and the single accept row is hidden.
		lybtYN.setVisibility(View.VISIBLE);
		lybtAcep.setVisibility(View.GONE);
		Button noButton = (Button) customDialog.findViewById(R.id.btNo);
		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// plResul is set before the message is posted, so it holds the answer by the time
				// the nested loop ends and the caller reads it.
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		Button yesButton = (Button)customDialog.findViewById(R.id.btSi);
		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		// The dialog is shown before the loop starts, and the nested loop then draws it and
		// handles its button clicks.
		customDialog.show();

		// Loop
		if(lYesNo) {
			try {
				Looper.loop();
			}
			catch(RuntimeException e2) {

			}
		}

	}

	/**
	 * Shows a single-button message that cannot be cancelled and does not block: the method
	 * returns at once, so callers such as TestEncuesta keep running while the message is on
	 * screen.
	 */
	public void Aviso(String cMensaje) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Ejemplo-"+pcShLicencia+")");
		builder.setMessage(cMensaje);

		builder.setCancelable(false);

		builder.setNeutralButton("Aceptar", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs the query and returns the number of rows it yields, found by walking the cursor. The
	 * result is 0 for an empty result, and -1 if an exception occurs while moving through the
	 * rows. An exception from rawQuery itself is not caught here.
	 */
	public int ExecuteScalar(String cQuery)
	{
		int iNum = 0;

		Cursor cursor = db.rawQuery(cQuery,null);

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
			return iNum;
		}
		catch(Exception ex)
		{
			cursor.close();
			return -1;
		}
	}
	@Override
	protected void onDestroy()
	{
		// Closes the database if the screen is destroyed without going through Salida.
		if(db!=null && db.isOpen()) db.close();
		super.onDestroy();
	}

	/**
	 * Only the default state is saved. The answers in the pctexto_* fields are not put in the
	 * Bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

}
