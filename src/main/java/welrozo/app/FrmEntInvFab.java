/*
 * Runs a physical stock count for one manufacturer at a time over a local SQLite database. Once
 * the database, settings and agent have loaded, a chooser picks the manufacturer. A background
 * task then makes sure each of its articles has an inventory line and builds an in-memory list,
 * which the pending and counted buttons filter. An article reached by typing, scanning a barcode
 * or GS1 code, searching or clicking a list row is read into oArticulo and opened in a quantity
 * dialog. The dialog's answer is written to the inventory and trace tables and to the in-memory
 * list. Several yes/no prompts block the UI thread in a nested message loop, so callers can read
 * the answer right after the call.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.IncilinAdapter;
import welrozo.adapters.LinInvEntListAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorInventa;
import welrozo.bbdd.GestorInventaTRZ;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.Inventa;
import welrozo.beans.MdShared;
import welrozo.beans.TmpONE;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.InvEntDialogFragment;

/**
 * Implements the listeners of the line-entry, GS1, key and barcode-choice dialogs, which call back
 * into this fragment with their results.
 */
public class FrmEntInvFab extends Fragment implements InvEntDialogFragment.onSubmitListener,
		DialogoEAN.onSubmitListener,
		DialogoClave.onSubmitListener,
		DialogoBarras.onSubmitListener // Barras
{
	
	private SharedPreferences shPrefe;
	private ListView lvART;
	private LinearLayout lyIni2;
	private LinearLayout lyArt;
	private LinearLayout lylista;

	private ProgressDialog progress2;
	private General oGeneral;
	private Agente oAgente;
	private Articulo oArticulo;
	private Inventa oInventa;
	private Combo oCombo;

	LlamadasActivity ILlamadasActivity;

	private Dialog customDialog = null;
	/**
	 * Answer of the last yes/no prompt. DialogoAviso and AvisoYN set it and return only after a
	 * button press, so callers test it on the next line.
	 */
	private boolean plResul = false;

	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorArt gestorART;
	private GestorAlmacen gestorALMA;
	private GestorInventa gestorINVENTA;
	private GestorInventaTRZ gestorINVENTATRZ;
	private GestorTmpONE gestorONE;
	private GestorAuditoria gestorAUDI;

	private EditText etArticulo;
	private EditText etPrese;
	private SQLiteDatabase db;

	/**
	 * Set by DialogoLin and cleared by Limpia, Cancelar and the focus-gain branches. While it is
	 * true, losing focus on the article or presentation field does not look the article up again,
	 * so one entry opens one line dialog.
	 */
	private boolean plYaArti;
	private boolean plKEY;
	/**
	 * Read from the "MaxUV" preference, default true, and passed to every article lookup.
	 */
	private boolean plCalMaxUV;

	/**
	 * Field that PonerFoco returns to: 2 means the presentation field, and any other value means
	 * the article field.
	 */
	private int piFoco;
	private int piDeciCan;
	/**
	 * Character at index 12 of the general function string. When it is "0", every trace insert and
	 * delete in this class is skipped.
	 */
	private String pcTipoTRZ;

	private TextView tvDescripcion;
	private TextView tvRes;
	private TextView tvTacto;

	private Button btnOK;
	private Button btnCancelar;
	private Button btnCatalogo;
	private ImageButton ImgBlupa;

	private Button btnCambioFab;
	private Button btnPendientes;
	private Button btnPreparadas;
	private Button btnCero;

	private boolean plEAN;
	/**
	 * True while a GS1 or barcode-choice dialog is open, so losing focus on the article field does
	 * not report the scanned text as an unknown article.
	 */
	private boolean plTesteandoEAN;
	/**
	 * Marks that the current article came from a barcode. It travels to the line dialog together
	 * with the barcode's grouping in pcAgruBarras, and Cancelar resets both.
	 */
	private boolean plBarras;
	private String pcAgruBarras;
	DialogoEAN EANDialogo;
	DialogoBarras BarrDialogo;
	private TmpONE oTmpONE;
	/**
	 * First visible row and its pixel offset, saved on each row click or long press so that list
	 * rebuilds can scroll back to the same place.
	 */
	private int piPosition;
	private int piOffset;
	private int piPress;
	/**
	 * Set on a long press so that the click the list may also deliver is ignored until the
	 * long-press dialog closes.
	 */
	private boolean plYa = false;
	private String pcCodArt;
	/**
	 * Counters shown by a long press on the filter buttons, recomputed in LinPreparadas.
	 */
	private int piLinTOT;
	private int piLinPEN;
	private int piLinPRE;
	Spinner spFabricante;
	/**
	 * Handler whose message makes DialogoAviso's nested loop throw and end; it is replaced only
	 * for yes/no dialogs.
	 */
	private Handler handler = null;
	private String pcNomFab;
	private Dialog DialogFab = null;
	private Dialog dialogAviso;
	/**
	 * Which half of the list is shown: false shows pending lines and true counted lines. It also
	 * decides whether a long press zeroes a line or deletes it.
	 */
	private boolean plPreparadas = false;
	private boolean plPulsaOK = false;
	private boolean plCerrado = false;
	/**
	 * Confirmed manufacturer code. 0 means none has been confirmed yet, and cancelling the chooser
	 * in that state leaves the screen.
	 */
	private int piFabricante = 0;
	private int icodResp = 1;
	/**
	 * Every line of the chosen manufacturer, filled by RellenaLineasFab.
	 */
	private ArrayList<Inventa> Lista_inventaPrin = new ArrayList<Inventa>();
	/**
	 * Subset of Lista_inventaPrin bound to the list, rebuilt by LinPreparadas from each line's
	 * counted flag.
	 */
	private ArrayList<Inventa> Lista_inventaWork = new ArrayList<Inventa>();

	public FrmEntInvFab() {

	}

	/**
	 * Arguments are attached only when given; index plays no part here.
	 */
	public static Fragment newInstance(Bundle arguments, int index) {
		FrmEntInvFab f = new FrmEntInvFab();
		if (arguments != null) { //Passing down arguments to the fragment
			f.setArguments(arguments);
		}
		return f;
	}
	

	/**
	 * Builds the screen, then loads state in a fixed order: database, preferences, managers,
	 * general settings and agent. Each step needs the one before, and any failure closes the
	 * activity with a message. Only when all succeed does the manufacturer chooser open, and the
	 * chooser in turn starts the line load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View v;

		setHasOptionsMenu(true);
		v = inflater.inflate(R.layout.pantalla_invent, container, false);

		// Inicializamos portrait
		Activity activity = getActivity();
		if (activity != null)  activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// Identificacion componentes
		etArticulo = (EditText) v.findViewById(R.id.etCodigArt);
		etPrese = (EditText) v.findViewById(R.id.etPrese);
		// The presentation field stays unfocusable until an article with presentations is read, so
		// focus does not stop on it for plain articles.
		etPrese.setFocusable(false);
		ImgBlupa = (ImageButton) v.findViewById(R.id.btnbuscar);
		tvDescripcion = (TextView) v.findViewById(R.id.tvDescripcion);
		tvRes = (TextView) v.findViewById(R.id.tvRes);
		tvTacto = (TextView) v.findViewById(R.id.tvtacto);
		btnOK = (Button) v.findViewById(R.id.btnOK);
		btnCancelar = (Button) v.findViewById(R.id.btnCancelar);
		btnCatalogo = (Button) v.findViewById(R.id.btCata);
		btnCambioFab= (Button) v.findViewById(R.id.btnCambio);
		btnCambioFab.setVisibility(View.VISIBLE);
		btnPendientes= (Button) v.findViewById(R.id.btnPendientes);
		btnPreparadas= (Button) v.findViewById(R.id.btnPreparadas);
		btnCero=(Button) v.findViewById(R.id.btnCero);

		lyArt = (LinearLayout) v.findViewById(R.id.linearLayout2);
		lyIni2 = (LinearLayout) v.findViewById(R.id.lyIni2);

		lyIni2.setVisibility(View.VISIBLE);
		lyArt.setVisibility(View.GONE);
		lylista = (LinearLayout)  v.findViewById(R.id.LyLista);
		lvART = (ListView)  v.findViewById(R.id.lvART);
		lvART.setVisibility(View.VISIBLE);

		btnCatalogo.setVisibility(View.GONE);
		progress2 = new ProgressDialog(getActivity());

		// Listener principales
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK looks the article up with both fields as typed and opens the line dialog only
				// when the article exists.
				if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
					DialogoLin(false);
				} else {
					Aviso("Error", "Artículo inexistente");
				}
			}
		});
		ImgBlupa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the article search limited to the current manufacturer; the answer comes
				// back through onActivityResult.
				Intent intent = new Intent(getContext(),FrmConArtVenta.class);
				intent.putExtra("fabricante",piFabricante);
				startActivityForResult(intent,999);

			}
		});

// --------------------------------------------------------------
		// Abrimos BD y leemos parametros
		// --------------------------------------------------------------
		if (AbrirBD()) {
			leeParametros();
			CargaGestores();

			if (CargaGenerales()) {
				if (CargaAgente()) {
					piDeciCan =  oGeneral.getDeciCan();
					pcTipoTRZ =  oGeneral.getFun().substring(12, 13);
					// Se mira el truco para ean/key
					if (!FrmStart.lshEan) {
						// With the EAN option off, character 6 of the plus string picks the
						// keyboard: "0" gives digits only, and any other value gives text so
						// alphanumeric codes can be typed.
						if ( oGeneral.getPlus().substring(6, 7).equals("0") ) {
							// KEY
							etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
						} else {
							// EAN
							etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
						}

					} else {
						etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
					}

					// Empezamos por elegir fabricante
					DialogoFabricante("Fabricantes");

				} else {
					CerrarActivity("Agente " +  oGeneral.getAge() + " no encontrado.");
				}
			} else {
				CerrarActivity("ERROR en tabla GENERALES");
			}
		} else {
			CerrarActivity("No existe BD");
		}
	return v;
	}
	
	/**
	 * Any returned intent is treated as a search result, whatever the request code. "codigo" and
	 * the integer "prese" are looked up; a missing "prese" reads as 0 and becomes "0". If the
	 * article is found, the line dialog opens.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			String  cCodigo = data.getStringExtra("codigo");
			String  cPrese = String.valueOf(data.getIntExtra("prese", 0));
			if (leeArt(cCodigo,cPrese)) {
				DialogoLin(false);
			} else {
				Aviso("Error", "Articulo inexistente");
			}
		}
	}

	/**
	 * Opens the writable database shared by every manager and dialog in this class. A failure is
	 * shown as a toast and reported as false, so onCreateView can close the screen.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Every manager wraps the same database handle, so AbrirBD must run first.
	 */
	private void CargaGestores() {
		// creamos todos los gestores
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorART = new GestorArt(db);
		gestorAUDI = new GestorAuditoria(db);
		gestorINVENTA = new GestorInventa(db,getActivity());
		gestorINVENTATRZ = new GestorInventaTRZ(db);
		gestorALMA = new GestorAlmacen(db);
		gestorONE = new GestorTmpONE(db);
	}

	private boolean CargaGenerales() {
		boolean lOk=true;
		try {
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			lOk = false;
		}

		return lOk;
	}

	/**
	 * Returns false when the lookup throws or when no agent matches the agent code in the general
	 * settings; onCreateView treats either case as fatal.
	 */
	private boolean CargaAgente() {
		boolean lOk = true;
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			lOk = false;
		}
		if (oAgente == null) {
			lOk = false;
		}

		return lOk;
	}

	/**
	 * Returns the grouping name for one unit type, using the article's own code when it is not 0
	 * and the general default code otherwise. With iAgru 0 and iAgruGen 5 the query asks for code
	 * 5. With both at 0 no query runs and cNomDef is returned. If several rows match, the last one
	 * read wins; if none match, the default stays.
	 */
	private String NombreAgru(int iAgru, int iAgruGen,String cNomDef) {
		String cQA = "";
		String cRes = cNomDef;
		Cursor rdr1;

		if (iAgru != 0 || iAgruGen != 0) {
			cQA = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + (iAgru == 0 ? iAgruGen :iAgru);
			rdr1 = db.rawQuery(cQA, null);
			if(rdr1.moveToFirst()){
				do{
					cRes = rdr1.getString(0);
				} while (rdr1.moveToNext());

			}
			rdr1.close();
		}

		return cRes;
	}

	public void leeParametros() {
		shPrefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		plCalMaxUV = shPrefe.getBoolean("MaxUV", true);
	}


	/**
	 * Finishing is requested right after the notice is shown; the notice is not waited for.
	 */
	private void CerrarActivity(String cMensa) {
		Aviso("", cMensa);
		getActivity().finish();
	}

	/**
	 * A blank or whitespace title gets a fixed application title. The dialog cannot be dismissed
	 * with back, only with its button.
	 */
	public void Aviso(String cTitu,String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Distribuciones Ejemplo)");
		} else {
			builder.setTitle(cTitu);
		}

		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Stores the result in oArticulo, which DialogoLin and the save methods read later. Returns
	 * false both when the lookup throws and when it returns null.
	 */
	private boolean leeArt(String cCodigo,String cDE) {
		boolean lOk = true;

		try {
			oArticulo = gestorART.leeArt(cCodigo,cDE, plCalMaxUV);
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			lOk = false;
		}
		if (oArticulo == null) {
			lOk = false;
		}

		return lOk;
	}

	/**
	 * The code goes through MdShared.LPAD with width 10 before asking whether the article has
	 * presentations.
	 */
	private boolean TienePrese(String cCodigo) {
		String cLPAD = MdShared.LPAD(cCodigo,10);

		return gestorART.TienePrese(cLPAD);
	}

	/**
	 * Shows a yes/no alert and blocks the caller without leaving the UI thread. Looper.loop runs a
	 * nested message loop. Each button stores plResul and posts to a handler that throws, and the
	 * thrown RuntimeException ends the loop and is swallowed below. The caller then gets the
	 * answer as the return value or from plResul.
	 */
	public boolean AvisoYN(String title,String message, Context context) {
		// Nuevo manejador
		Handler handler = new Handler() {
			@Override public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("SI",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				plResul=true;

				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.setNegativeButton("NO",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				plResul=false;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.show();
		try{
			Looper.loop(); }
		catch(RuntimeException e2) {
		}
		return plResul;
	}

	/**
	 * Custom notice with either a single accept button or yes/no buttons. In yes/no mode it blocks
	 * like AvisoYN, so code after the call, such as the manufacturer and zeroing confirmations,
	 * can test plResul straight away. In accept mode it returns at once, and the accept button
	 * only dismisses the dialog and restores focus.
	 */
	public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2, boolean lYesNo) {

		try {
			if (lYesNo) {
				// The callback throws so that the nested Looper.loop below unwinds once a button
				// posts a message.
				handler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message mesg) {
						throw new RuntimeException();
					}
				});
			}
			// Inicializamos
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);
			// Recuperamos
			TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);
			LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
			// Escribimos mensaje
			tvMensa.setText(cMensaje);
			if (!lYesNo) {
				lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			} else {
				lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
			}
			// El resto
			Button btCancel = (Button) customDialog.findViewById(R.id.btNo);
			// btNo stores false and btSi stores true; both post to the handler to end the wait.
			btCancel.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					plResul = false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			Button btNO = (Button) customDialog.findViewById(R.id.btSi);
			btNO.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					plResul = true;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
			btAceptar.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					customDialog.dismiss();
					PonerFoco();
				}
			});
			customDialog.show();
			// Only yes/no dialogs enter the nested loop, because the accept variant never posts to
			// the handler.
			if (lYesNo) {
				try {
					Looper.loop();
				} catch (RuntimeException e2) {
					customDialog.dismiss();
				}
			}
		} catch (Exception e) {
			customDialog.dismiss();
		}
	}

	private void PonerFoco() {
		switch (piFoco) {

			case 1:
				etArticulo.requestFocus();
				break;

			case 2:
				etPrese.requestFocus();
				break;

			default:
				etArticulo.requestFocus();
				break;
		}
	}

	/**
	 * Readies the screen for the next article. It empties the temporary trace rows, sets the
	 * presentation back to "000" and clears plYaArti, so the next focus loss on the article field
	 * triggers a lookup again.
	 */
	public void Limpia() {
		gestorONE.Acerado();
		etArticulo.setText("");
		etPrese.setText("000");
		tvDescripcion.setText("");
		tvRes.setText("");
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etArticulo.requestFocus();
		plYaArti =false;


	}

	/**
	 * Manufacturer chooser. Any earlier chooser is dismissed first, so reopening it from the
	 * change button shows only one dialog. Confirming stores the code and name, switches to
	 * pending lines and reloads in the background. Declining or cancelling leaves the screen only
	 * when no manufacturer had been chosen; otherwise the current one stays.
	 */
	public void DialogoFabricante(String cTitu) {
		try {
			if (DialogFab != null){DialogFab.dismiss();}
			// Inicializamos
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			DialogFab = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			DialogFab.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DialogFab.setCancelable(false);
			DialogFab.setContentView(R.layout.dialogo_inci);
			// Recuperamos
			TextView tvTitu = (TextView) DialogFab.findViewById(R.id.tv1);
			tvTitu.setText(cTitu);
			LinearLayout lyTexto = (LinearLayout) DialogFab.findViewById(R.id.lytexto);
			lyTexto.setVisibility(View.GONE);
			spFabricante = (Spinner) DialogFab.findViewById(R.id.spInci);
			Button btnAceptar = (Button) DialogFab.findViewById(R.id.btnaceptar);
			Button btnCancelar = (Button) DialogFab.findViewById(R.id.btncancelar);
			// Controles
			CargaSpFabricante(spFabricante);
			// Listeners
			btnAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The choice is confirmed with a blocking yes/no prompt before the selection
					// is read again and stored.
					oCombo = (Combo) spFabricante.getSelectedItem();
					int iCod = Integer.parseInt(oCombo.getCod());
					String cNomFab = oCombo.getNom();
					DialogoAviso("","¿Desea realizar el inventario del fabricante "+cNomFab+"?","", true);
					if (plResul == true  ) {
						oCombo = (Combo) spFabricante.getSelectedItem();
						piFabricante = Integer.parseInt(oCombo.getCod());
						pcNomFab = oCombo.getNom();
						DialogFab.dismiss();
						// Runs the pending filter's listener before the reload, which leaves
						// plPreparadas false. Until the first reload has run Eventos, that
						// listener is not attached yet.
						btnPendientes.performClick();
						new Hilo().execute();
					} else {
						if (piFabricante == 0 ) {
							Salida();
						}
						DialogFab.dismiss();
					}


				}
			});
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (piFabricante == 0 ) {
						Salida();
					}
					DialogFab.dismiss();
				}
			});

			DialogFab.show();
		} catch (Exception e) {
			DialogFab.dismiss();
		}
	}



	/**
	 * Fills the spinner with the code-0 manufacturer first, when it exists, followed by the others
	 * sorted by name, and selects position 0. Column 0 gives the code and column 1 the trimmed
	 * name. A database error is reported and leaves the spinner as it was.
	 */
	private void CargaSpFabricante(Spinner spFab) {
		String cQuery = "";
		String cNom = "";
		int iPos = 0;
		int iPosDefecto = 0;
		int iCod,iNum = 0;
		boolean lDefecto = false;
		ArrayList<Combo> arrFab = new ArrayList<Combo>();
		Cursor rdr1;

		try {
			cQuery = "SELECT * FROM Fabricantes WHERE fiFabCodigo = 0";
			rdr1 = db.rawQuery(cQuery, null);
			if(rdr1.moveToFirst()){
				do{
					iCod = rdr1.getInt(0);
					cNom = rdr1.getString(1);
					oCombo = new Combo(String.valueOf(iCod), cNom.trim());
					if (oCombo != null ) {
						arrFab.add(oCombo);
					}
					iPos++;
					iNum++;
				} while (rdr1.moveToNext());

			}
			rdr1.close();

			cQuery = "SELECT * FROM Fabricantes WHERE fiFabCodigo != 0 ORDER BY fcFabNombre";
			rdr1 = db.rawQuery(cQuery, null);
			if(rdr1.moveToFirst()){
				do{
					iCod = rdr1.getInt(0);
					cNom = rdr1.getString(1);
					oCombo = new Combo(String.valueOf(iCod), cNom.trim());
					if (oCombo != null ) {
						arrFab.add(oCombo);
					}
					iPos++;
					iNum++;
				} while (rdr1.moveToNext());

			}
			rdr1.close();

			IncilinAdapter adapFab = new IncilinAdapter(getActivity(), arrFab);
			spFab.setAdapter(adapFab);
			if (lDefecto) {
				spFab.setSelection(iPosDefecto);
			} else {
				spFab.setSelection(0);
			}

		} catch (Exception e) {
			Aviso("", "Error cargando Fabricantes");
		}

	}

	/**
	 * Rebuilds Lista_inventaPrin from the articles of manufacturer iFab, ordered by the location
	 * column. Columns 1 and 2 key each article's inventory line. When no line is found, one is
	 * inserted with zero units and quantity and flag 0 (pending). Unit names come from NombreAgru,
	 * using article columns 110 to 114 with the general defaults.
	 */
	private void RellenaLineasFab(int iFab) {
		try {
			String cNomAlm,cNomBas,cNomLog,cNomCom,cNomCsm;

			String cQuery = "SELECT * FROM ARTICULOS WHERE fiArtFab = "+iFab + " order by fcArtUbica";
			Cursor cFab = db.rawQuery(cQuery, null);
			Lista_inventaPrin.clear();
			if(cFab.moveToFirst()){
				do {
					if ( !pcTipoTRZ.trim().equals("0")  && cFab.getString(27).trim().equals("1")) {
					}
					// Metemos las lineas de inventario
					// Si no existe tenemos que meter el articulo en Inventa

					boolean lExiste = false;
					int iInven = 0;

					float dCan = 0;
					float dUni = 0;

					// An existing line keeps its counted quantity, units and counted flag; a
					// missing one starts at zero and pending.
					oInventa = gestorINVENTA.ExisteLin(cFab.getString(1), cFab.getInt(2));
					if (oInventa != null ) {
						lExiste = true;
						dCan = oInventa.getdCan();
						dUni = oInventa.getdUnd();
						iInven =  oInventa.getiSiInventa();

					} else {
						lExiste = false;
						dCan = 0;
						dUni = 0;
						iInven = 0;
					}

					cNomAlm = NombreAgru(cFab.getInt(110), oGeneral.getAgAlm(),"Und.Alm");
					cNomBas = NombreAgru(cFab.getInt(111), oGeneral.getAgBas(), "Und.Bas");
					cNomLog = NombreAgru(cFab.getInt(112), oGeneral.getAgLog(),  "Und.Log");
					cNomCom = NombreAgru(cFab.getInt(113), oGeneral.getAgCom(),"Und.Com");
					cNomCsm = NombreAgru(cFab.getInt(114), oGeneral.getAgCsm(),"Und.Csm");

					// Miramos si tiene foto predeterminada
					String cImagen = gestorART.LeeIMGPredeterminada(cFab.getString(1), String.valueOf(cFab.getInt(2)));

					if (!lExiste) {
						gestorINVENTA.InsertInventa(cFab.getString(1), cFab.getInt(2), dUni, dCan,
								MdShared.getFechaActual(),piDeciCan,iInven);
					}

					oInventa = new Inventa(cFab.getString(1), cFab.getInt(2),
							cFab.getString(3), cFab.getString(4), cFab.getString(12), dCan, dUni,
							piDeciCan, cImagen,"",cFab.getFloat(35),cFab.getFloat(36),cFab.getFloat(37),
							cFab.getFloat(38),cFab.getFloat(39),cNomAlm, cNomBas,cNomLog,cNomCom,cNomCsm,iInven,cFab.getString(122));
					Lista_inventaPrin.add(oInventa);
				} while (cFab.moveToNext());
			}
			cFab.close();

		} catch (Exception e) {
			Toast.makeText(getActivity(),"RellenaLineasFab() " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

	}

	// Solo preparadas o solo pendientes
	private void LinPreparadas(boolean lPreparadas) {
		// Copies into Lista_inventaWork only the lines whose flag matches the filter (1 counted, 0
		// pending), rebinds the list and restores the saved scroll. Worked counters: with 10 lines
		// and 4 of them pending in pending view, piLinPEN is 4 and piLinPRE is 10 - 4 = 6. In
		// counted view the shown size is piLinPRE and the pending count is the difference.
		try {
					Lista_inventaWork.clear();
					if (lPreparadas) {
						// Solo preparadas
						for (int x = 0; x < Lista_inventaPrin.size(); x++) {
							oInventa = Lista_inventaPrin.get(x);
							if ( oInventa.getiSiInventa() == 1) {
								Lista_inventaWork.add(oInventa);
							}
						}
					} else {
						// Solo pendientes
						for (int x = 0; x < Lista_inventaPrin.size(); x++) {
							oInventa = Lista_inventaPrin.get(x);
							if ( oInventa.getiSiInventa() == 0) {
								Lista_inventaWork.add(oInventa);
							}
						}
					}

					piLinTOT= Lista_inventaPrin.size();
					piLinPEN = Lista_inventaWork.size();
					piLinPRE = Lista_inventaWork.size();
					if (lPreparadas) {
						piLinPEN = piLinTOT - piLinPRE;
					} else {
						piLinPRE = piLinTOT - piLinPEN;
					}
					LinInvEntListAdapter adapter = new LinInvEntListAdapter(getActivity(), Lista_inventaWork);
					lvART.setAdapter(adapter);
					lvART.setSelectionFromTop(piPosition, piOffset);



		} catch (Exception e) {
			Toast.makeText(getActivity(),"LinPreparadas() " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Attaches all list, button and field listeners. It runs at the end of every background
	 * reload, so the listeners are set again each time.
	 */
	private void Eventos() {
		try {
			lvART.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

					// The scroll position is saved before acting, so LinPreparadas can scroll back
					// after the edit.
					piPosition = lvART.getFirstVisiblePosition();
					View v = lvART.getChildAt(0);
					piOffset = (v == null) ? 0 : v.getTop();

					// Skipped while a long-press dialog is pending.
					if (!plYa){
						LinInvEntListAdapter LinRec = (LinInvEntListAdapter) parent.getAdapter();
						pcCodArt = LinRec.getArticulo(position);
						piPress = LinRec.getPress(position);

						// Modificamos
						Modifica(pcCodArt,piPress);
					}
				}
			});

			lvART.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Borrar linea

					piPosition = lvART.getFirstVisiblePosition();
					View v = lvART.getChildAt(0);
					piOffset = (v == null) ? 0 : v.getTop();
					// Evita que el click simple actue mientras se atiende el largo
					plYa = true;
					LinInvEntListAdapter LinInv = (LinInvEntListAdapter) parent.getAdapter();
					// In pending view a long press offers to mark the line counted; in counted
					// view it offers to delete the line.
					if (!plPreparadas) {
						DialogCero(LinInv,position);
					} else {
						DialogAnu(LinInv.getArticulo(position), LinInv.getPress(position));
					}


					// Returning false leaves the event unconsumed, which is why plYa guards the
					// click listener.
					return false;
				}
			});

			btnCambioFab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DialogoFabricante("FABRICANTE");
				}
			});

			btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Salida();
				}
			});

			btnPendientes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Switching filter rebuilds from memory only; the zeroing button is shown just
					// for pending lines.
					plPreparadas = false;
					LinPreparadas(plPreparadas);
					btnPendientes.setBackgroundResource(R.drawable.degradado_verderaya);
					btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
					btnCero.setVisibility(View.VISIBLE);
				}
			});

			btnPreparadas.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					plPreparadas = true;
					LinPreparadas(plPreparadas);
					btnPendientes.setBackgroundResource(R.drawable.degradado_verde);
					btnPreparadas.setBackgroundResource(R.drawable.degradado_verderaya);
					btnCero.setVisibility(View.GONE);
				}
			});

			btnCero.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// After a yes, every line of the manufacturer, pending or counted, is passed
					// to UpdateInventa with flag 1, and the list is then reloaded from the
					// database.
					DialogoAviso("","¿Desea dejar a 0 las referencias no contadas del Fabricante "+ pcNomFab +"?","", true);
					if ( plResul) {
						for (int x=0 ; x < Lista_inventaPrin.size() ; x++) {
							oInventa = Lista_inventaPrin.get(x);
							gestorINVENTA.UpdateInventa(1,oInventa.getcCodigo(),oInventa.getiPrese());
						}
						new Hilo().execute();
					}
				}
			});

			btnPendientes.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press on either filter button shows the manufacturer and the counters
					// from the last LinPreparadas. Returning false lets the normal click run too.
					DialogoAviso("Fabricante selecionado", piFabricante+" "+ pcNomFab.trim(),"Lineas Inventariasdas "+piLinPRE+"\nLineas Pendientes "+piLinPEN, false);

					return false;
				}
			});

			btnPreparadas.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DialogoAviso("Fabricante selecionado", piFabricante+" "+ pcNomFab.trim(),"Lineas Inventariasdas "+piLinPRE+"\nLineas Pendientes "+piLinPEN, false);
					return false;
				}
			});

			// El toque importante (estamos con el articulo)
			// En el foco y la tecla enter se hace lo mismo que con el boton:
			// llamada a leeart y luego a dialog lin
			etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Handles losing focus with a non-empty code that has not been handled yet. A
					// known article without presentations goes straight to the line dialog with
					// presentation "000", while one with presentations moves focus to that field.
					// An unknown code that still has presentations only unlocks the presentation
					// field, since the pair may match once it is typed.
					if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {

						if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {

							if (TienePrese(etArticulo.getText().toString())) {
								etPrese.setFocusableInTouchMode(true);
								etPrese.setFocusable(true);
								etPrese.requestFocus();

							} else {
								etPrese.setFocusable(false);
								etPrese.setText( "000");
								pcCodArt = etArticulo.getText().toString();
								piPress = Integer.parseInt(etPrese.getText().toString());
								plPulsaOK = false;
								DialogoLin(false);
							}

						} else {

							if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())) {
								// Puede ser la primera pasada
								etPrese.setFocusableInTouchMode(true);
								etPrese.setFocusable(true);
								// al enter donde lo deje
								etArticulo.setNextFocusDownId(R.id.etPrese);
							} else {
								// Si estamos en testeandoEAN no lo dejo pasar
								if (!plTesteandoEAN) {
									DialogoAviso("", "Artículo inexistente", "", false);
									Limpia();
								}
							}
						}
					} else {
						// Handles gaining focus, or an entry already handled. It records the
						// article field for PonerFoco. If the field is empty, it also clears
						// leftover trace rows, sets the keyboard type and forces the soft keyboard
						// open.
						if (!plCerrado) {
							piFoco = 1;
							plYaArti = false;
							if (etArticulo.getText().toString().trim().equals("")) {
								gestorONE.Acerado();

								// Se mira el truco para ean/key
								if (!FrmStart.lshEan) {
									if (oGeneral.getPlus().substring(6, 7).equals("0")) {
										etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
										etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);

									} else {

										etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
									}
								} else {
									etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);

									// With EAN on the field stays text, but a "0" plus flag still
									// asks for the 12-key raw layout.
									if (oGeneral.getPlus().substring(6, 7).equals("0")) {
										etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
									}
								}

								InputMethodManager imm = (InputMethodManager) v.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
							}
						}
					}
				}
			});

			etArticulo.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER &&
							!etArticulo.getText().toString().trim().equals("")) {

						// Enter repeats the focus-loss logic, except that an unknown code longer
						// than 7 characters is treated as a scan rather than reported.
						if (leeArt(etArticulo.getText().toString(),
								etPrese.getText().toString()) ) {

							if (TienePrese(etArticulo.getText().toString())) {
								etPrese.setFocusableInTouchMode(true);
								etPrese.setFocusable(true);
								etPrese.requestFocus();
							} else {
								etPrese.setFocusable(false);
								etPrese.setText("000");
								pcCodArt = etArticulo.getText().toString();
								piPress = Integer.parseInt(etPrese.getText().toString());
								plPulsaOK = false;
								DialogoLin(false);
							}

						} else {

							if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())) {
								// Puede ser la primera pasada
								etPrese.setFocusableInTouchMode(true);
								etPrese.setFocusable(true);
								// al enter donde lo deje
								etArticulo.setNextFocusDownId(R.id.etPrese);
							} else {
								if (etArticulo.getText().toString().trim().length() > 7) {
									//////////////////////////////////////////////////////////////////
									// Solo entro si tiene mas de 7
									//////////////////////////////////////////////////////////////////
									LeidoScan(etArticulo.getText().toString().trim());
								} else {
									DialogoAviso("", "Artículo inexistente", "", false);
									Limpia();
								}
							}
						}

						// Enter is consumed so it does not also move focus and run the focus-loss
						// lookup a second time.
						return true;
					}
					return false;
				}
			});

			etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Truco teclado
					etPrese.post(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) v.getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
						}
					});

					// Losing focus on the presentation field opens the line dialog for the code
					// and presentation pair, or reports it unknown and clears the entry. Gaining
					// focus records the field for PonerFoco.
					if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {

						if (leeArt(etArticulo.getText().toString(),
								etPrese.getText().toString()) ) {
							pcCodArt = etArticulo.getText().toString();
							piPress = Integer.parseInt(etPrese.getText().toString());

							DialogoLin(false);
						} else {
							DialogoAviso("", "Artículo inexistente", "", false);
							Limpia();
						}
					} else {
						piFoco = 2;
						plYaArti = false;
					}

				}
			});

			etPrese.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER &&
							!etArticulo.getText().toString().trim().equals("")) {

						if (leeArt(etArticulo.getText().toString(),
								etPrese.getText().toString())) {
							pcCodArt = etArticulo.getText().toString();
							piPress = Integer.parseInt(etPrese.getText().toString());
							// The typed presentation is shown padded to three digits, so "5"
							// becomes "005".
							etPrese.setText(String.format(Locale.getDefault(), "%03d", piPress));
							DialogoLin(false);
						} else {
							DialogoAviso("", "Artículo inexistente", "", false);
							Limpia();
						}
						return true;
					}
					return false;
				}
			});


		} catch (Exception e) {
			Toast.makeText(getActivity(),"EVENTOS() " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

	}


	/**
	 * Confirms marking one pending line. On yes it calls UpdateInventa with flag 1, sets the
	 * adapter row's counted flag and refilters, so the line leaves the pending view. Both buttons
	 * clear plYa so row clicks work again.
	 */
	public void DialogCero( LinInvEntListAdapter LinInv, int position) {
		dialogAviso = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		dialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAviso.setCancelable(false);
		dialogAviso.setContentView(R.layout.dialogo_anularlin);
		TextView tvMensa = (TextView) dialogAviso.findViewById(R.id.textView6);
		tvMensa.setText("¿Inventariamos a 0 el articulo " + LinInv.getArticulo(position).trim() +"?" );

		Button btCancel = (Button) dialogAviso.findViewById(R.id.btNo);
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plYa =false;
				dialogAviso.dismiss();
			}
		});
		Button btNO = (Button) dialogAviso.findViewById(R.id.btSi);
		btNO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plYa =false;
				gestorINVENTA.UpdateInventa(1, LinInv.getArticulo(position),LinInv.getPress(position));
				LinInv.setSiInventariado(position,1);
				LinPreparadas(plPreparadas);

				dialogAviso.dismiss();

			}
		});

		dialogAviso.show();
	}

	// Alta o modificacion de linea
	private void DialogoLin(boolean lModifica) {

		// Opens the quantity dialog for oArticulo, which the caller must have loaded with leeArt
		// or gestorART. plYaArti is set first so focus changes caused by the dialog do not repeat
		// the lookup. Articles of another manufacturer are rejected. Inactive ones (situation 0)
		// need a yes through the blocking AvisoYN, and a no cancels the entry. The answer arrives
		// in setOnSubmitListener, with lModifica passed back.
		boolean lContinua = true;

		float dSumCan = 0, dSumUnd = 0;
		Cursor c;


		plYaArti = true;

		try {

			if (( oArticulo.getFab()  != piFabricante ) )	{
					DialogoAviso("","Artículo no pertenece al fabricante","",false);
					Limpia();
			} else {

			if  (oArticulo.getSituacion() == 0) {
				AvisoYN( oArticulo.getDes(),"Articulo INACTIVO ¿Desea continuar?",getActivity());
				if (!plResul) {
					lContinua = false;
				}

			}

			if (lContinua) {
				// Agregar las cantidades de todas las lineas con este articulo
				String cQuery = "SELECT fdInvUnd, fdInvCan FROM Inventa WHERE Inventa.fcInvArti = ?" + " AND Inventa.fiInvPress = "+  String.format(Locale.getDefault(), "%d",oArticulo.getPrese());
				c = db.rawQuery(cQuery, new String[]{oArticulo.getCodigo()});

				if (c.moveToFirst()) {
					do {
						dSumUnd = dSumUnd + c.getFloat(0);
						dSumCan  = dSumCan + c.getFloat(1);
					} while (c.moveToNext());
				}

				c.close();

				// Mandamos el dialogo
				InvEntDialogFragment InvEntDialogo = new InvEntDialogFragment();
				// The dialog gets this fragment as its listener, plus the shared database handle
				// and managers.
				InvEntDialogo.mListener = this;
				InvEntDialogo.setCancelable(false);

				TienePrese(oArticulo.getCodigo());
				InvEntDialogo.db = this.db;
				InvEntDialogo.gestorAUDI = this.gestorAUDI;
				InvEntDialogo.gestorINVENTA = this.gestorINVENTA;
				InvEntDialogo.gestorALMA = this.gestorALMA;
				InvEntDialogo.gestorONE = this.gestorONE;
				InvEntDialogo.oArticulo = this.oArticulo;
				InvEntDialogo.oGeneral = this.oGeneral;
				// Row index 1 of the temporary table is read and handed to the dialog.
				oTmpONE = gestorONE.leeInd(1);
				InvEntDialogo.oTmpONE = oTmpONE;
				// Infomración de activity
				InvEntDialogo.pcTipoTRZ = pcTipoTRZ;
				InvEntDialogo.pcAgruDef = oAgente.getAgruDef();
				InvEntDialogo.pcCodArt = oArticulo.getCodigo();
				InvEntDialogo.piPress = oArticulo.getPrese();
				InvEntDialogo.pcDes = oArticulo.getDes();
				InvEntDialogo.pcResum = oArticulo.getRes();
				InvEntDialogo.plBarras = plBarras;
				InvEntDialogo.pcAgruBarras = pcAgruBarras;
				InvEntDialogo.piDeciCan = oGeneral.getDeciCan();
				InvEntDialogo.piDeciDto = oGeneral.getDeciDto();
				InvEntDialogo.piDeciPre = oGeneral.getDeciPre();
				InvEntDialogo.piDeciPV = oGeneral.getDeciPV();
				InvEntDialogo.pcGenFun = oGeneral.getFun();
				InvEntDialogo.pcUsuFUN = oAgente.getFUN();
				InvEntDialogo.pcUsuREC = oAgente.getREC();
				InvEntDialogo.pcUsuVAR = oAgente.getVAR();
				InvEntDialogo.pcUsuNomArt = oAgente.getNomArt();
				InvEntDialogo.pcDos = "0";
				InvEntDialogo.pcGenEnvases = oGeneral.getEnvases();
				InvEntDialogo.plHayImg = gestorART.TieneIMG(oArticulo.getCodigo(), String.valueOf(oArticulo.getPrese()));
				InvEntDialogo.pdSumCan = dSumCan;
				InvEntDialogo.pdSumUnd = dSumUnd;
				// Tells the dialog whether the entry was confirmed with the OK button; the field
				// paths set it to false first.
				InvEntDialogo.plValidadoBoton = plPulsaOK;

				InvEntDialogo.plModifica = lModifica;


				InvEntDialogo.show(getFragmentManager(), "MyCustomDialog");


			} else {
				Cancelar();
			}
			}
		} catch (Exception e) {
			// Errors while building the dialog are shown through the blocking yes/no alert.
			AvisoYN("ERROR (Enlace dialogo)",e.getMessage(),getActivity());
		}



	}

	// Respuesta del modal de entradas
	@Override
	public void setOnSubmitListener(String arg, Inventa oInven, int iID, boolean lModifica) {
		// "Grabar" inserts or updates the line. "ReGrabar" deletes the row and reinserts it marked
		// as counted. Any other answer writes nothing and only clears the inputs.
		boolean lGrabado = false;
		if (arg.trim().equals("Grabar")) {
			lGrabado = GrabaLinea(oInven, iID);
			if (!lGrabado) {
				Aviso("", "Error grabando linea");
			}
		} else if (arg.trim().equals("ReGrabar")) {
			lGrabado = ReGrabaLinea(oInven, iID,lModifica);
			if (!lGrabado) {
				Aviso("", "Error grabando linea");
			}
		}

		etArticulo.requestFocus();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Once saved, the in-memory line is updated with the entered amounts and flagged as
		// counted, so it moves from pending to counted without reloading from the database.
		if (lGrabado) {
			MarcaInventariado(oInven.getcCodigo(),oInven.getiPrese(),oInven.getdCan(),oInven.getdUnd());
		}

		Limpia();


	}

	/**
	 * Finds the lines whose trimmed code and presentation match, stores the saved amounts, flags
	 * them counted and refilters, so they move out of the pending view.
	 */
	private void MarcaInventariado(String cCod,int iPres,float dcant,float dUnd) {
		try {
					for (int x = 0; x < Lista_inventaPrin.size(); x++) {
						oInventa = Lista_inventaPrin.get(x);
						if (oInventa.getcCodigo().trim().equals(cCod.trim()) && oInventa.getiPrese() == iPres) {
							oInventa.setiSiInventa(1);
							oInventa.setdCan(dcant);
							oInventa.setdUnd(dUnd);
						}
						if (oInventa.getiSiInventa() == 1) {
							Lista_inventaWork.add(oInventa);
						}

					}
			LinPreparadas(plPreparadas);
		} catch(Exception e) {

		}


	}

	// Lectura del escaner
	private void LeidoScan(String cLeido) {
		// Sorts a scanned code by length. Over 15 characters goes to the GS1 dialog, and exactly
		// 8, 12, 13 or 14 goes to the barcode table. Any other length, such as 10, is discarded
		// and focus returns to the article field. The key listener calls this only for codes
		// longer than 7.
		int iLargo = cLeido.length();
		// GS1128
		if (iLargo > 15) {
			DialogoEAN(cLeido);
		} else {
			// Puede ser ean13 (barras) completos
			if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12) {
				LeeBarras(cLeido);
			} else {
				// No puede ser
				etArticulo.setText("");
				etArticulo.requestFocus();

			}
		}
	}
	
	/**
	 * Looks up the code, passed through MdShared.LPAD with width 15, in CODBARR. It counts the
	 * matches and keeps the last row's article (column 2), presentation (column 3) and grouping
	 * (column 4). One match opens the article with the presentation as three digits, so 2 gives
	 * "002". Several matches open a chooser, and none reports the article as unknown.
	 */
	private void LeeBarras(String cCodigo) {
		String cQuery = "", cLPAD, cArt = "";
		Cursor rdr;
		int iNum = 0;
		int iPress = 0;

		try {
			// Cleared so that a grouping from an earlier barcode is not carried over when this one
			// has no match.
			pcAgruBarras = "";

			cLPAD = MdShared.LPAD(cCodigo,15);

			cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
			rdr = db.rawQuery(cQuery, new String[]{cLPAD});

			if(rdr.moveToFirst()){
				do{
					cArt = rdr.getString(2);
					iPress = rdr.getInt(3);
					pcAgruBarras = rdr.getString(4);
					iNum++;
				} while (rdr.moveToNext());

			}
			rdr.close();

			if (iNum != 0 ) {
				if (iNum > 1) {
					// Elegir dentro de varias
					EligeDialogoBarras(cLPAD);
				} else {
					// Directamente al articulo
					LocalizadoArt(cArt,String.format(Locale.getDefault(), "%03d", iPress));
				}
			} else {
				// NO existe el articulo
				DialogoAviso("","Artículo inexistente","",false);
				Limpia();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

		}

	}

	// Barras
	private void EligeDialogoBarras(String cBarras) {

		// Marks a dialog in progress and hands it the padded barcode; the choice comes back in
		// setDevolver.
		plTesteandoEAN = true;
		BarrDialogo = new DialogoBarras();
		BarrDialogo.mListener = this;
		BarrDialogo.setCancelable(false);
		BarrDialogo.db = this.db;
		BarrDialogo.pcBarras = cBarras;
		BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
		BarrDialogo.show(getFragmentManager(), "");
	}

	// Barras
	@Override
	public void setDevolver(String cResp, String cArt, String cPress) {
		// Only a "Y" with a non-blank code continues to the article; anything else clears the
		// entry. The dialog is dismissed in both cases.
		plTesteandoEAN = false;

		if (cResp.trim().equals("Y") && !cArt.trim().equals("")) {
			LocalizadoArt(cArt,cPress);
		} else {
			Limpia();
		}

		BarrDialogo.dismiss();


	}


	// Viene de eleccion de barras (Entrada directa, unico también desde cuadro)
	private void LocalizadoArt (String cArt, String cPress) {

		// Shared end point of the barcode and chooser paths. It parses the presentation (a
		// non-numeric value throws and is caught below), marks the entry as barcode-sourced and
		// opens the line dialog if the article exists.
		try {
			// El cargado y el descargado
			pcCodArt = cArt;
			piPress = Integer.parseInt(cPress);
			plBarras = true;
			if (leeArt(pcCodArt,String.valueOf(piPress))) {
				DialogoLin(false);
			} else {
				DialogoAviso("","Artículo inexistente","",false);
				Limpia();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	// Respuesta del dialogo de los EAN128
	@Override
	public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
		// The GS1 dialog returns the parsed article in a temporary row. "LeeBarras" continues with
		// that row's code, presentation and grouping, while "Maximo" and "Cancelar" clear the
		// entry. Any other answer only dismisses the dialog.
		plTesteandoEAN = false;

		if (arg.trim().equals("LeeBarras")) {
			// Actualizamos los valores principales con los valores del dialogo
			pcCodArt = oTmpONE.getCodArt();
			piPress = oTmpONE.getPress();
			pcAgruBarras = oTmpONE.getAgru();
			plBarras = true;

			if (leeArt(pcCodArt,String.format(Locale.getDefault(), "%03d", piPress))) {
				DialogoLin(false);
			} else {
				DialogoAviso("","Artículo inexistente","",false);
				Limpia();
			}

		} else if (arg.trim().equals("Maximo")) {
			Limpia();
		} else if (arg.trim().equals("Cancelar")) {
			Limpia();
		}
		EANDialogo.dismiss();
	}

	
	/**
	 * Opens the GS1 dialog with no article fixed yet (blank code, presentation 0) and a previous
	 * lot of "0"; its answer returns through setOnSubmitListener(String, TmpONE, int).
	 */
	private void DialogoEAN(String cLeido) {
		plTesteandoEAN = true;
		// Modal
		EANDialogo = new DialogoEAN();
		EANDialogo.mListener = this;
		EANDialogo.setCancelable(false);
		EANDialogo.pcLeido = cLeido;
		EANDialogo.pcYaArticulo = "";
		EANDialogo.piYaPress = 0;
		EANDialogo.db = this.db;
		EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
		EANDialogo.piDeciCan = oGeneral.getDeciCan();
		EANDialogo.gestorONE = this.gestorONE;
		EANDialogo.oGeneral = this.oGeneral;
		EANDialogo.pcLoteAnt = "0";
		EANDialogo.show(getFragmentManager(), "");
	}

    // Cancelar el articulo en curso, o salir si no hay ninguno
	private void Cancelar() {

		// With no article typed, cancel leaves the screen through FinDOCU. Otherwise it resets the
		// fields, the barcode state and the trace rows, and puts focus back on the article field.
		if (etArticulo.getText().toString().trim().equals("")) {
			FinDOCU();
		} else {

			etArticulo.setText("");
			etPrese.setText("000");
			etPrese.setFocusable(false);
			tvDescripcion.setText("");
			tvRes.setText("");
			tvTacto.setText("");

			plEAN = false;
			plYaArti = false;
			piFoco = 1;
			plBarras = false;
			pcAgruBarras = "";

			// Borramos tmpone por si ha quedado alguna basura
			gestorONE.Acerado();
			// Valores principales
			oTmpONE = null;

			// Posicionar foco en articulo
			PonerFoco();
		}


	}

	/**
	 * Only a true answer sets plKEY; false leaves it as it was.
	 */
	@Override
	public void setOnFINSubmitListener(boolean lOkey) {
		if (lOkey) {
			plKEY = true;
		}
	}

	// Cerramos el docu y nos volvemos al menu
	private void FinDOCU() {
		Salida();
	}

	/**
	 * Closes the database and its helper before finishing the activity; onDestroy closes the
	 * helper again.
	 */
	private void Salida() {
		if (db != null) {
			db.close();
		}
		myBDAdapter.close();
		getActivity().finish();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
	}

	// Estamos metidos en una linea y queremos modificarlo
	public void Modifica(String cCod,int iPress) {

		// Edit path from a list click. It needs both the inventory line and the article, looked up
		// with the presentation as three digits (7 gives "007"), then opens the line dialog in
		// modify mode. If either is missing, it reports the error and cancels the entry.
		try {
			oInventa = gestorINVENTA.leeInventa(cCod,iPress);
			if (oInventa != null) {
				// Leemos el articulo
				oArticulo = gestorART.leeArt(cCod,String.format(Locale.getDefault(), "%03d", iPress), plCalMaxUV);
				if (oArticulo != null) {
					pcCodArt = oArticulo.getCodigo();
					piPress =  oArticulo.getPrese();

					DialogoLin(true);
				} else {
					// error
					Aviso("Modificación de linea", "Objeto Artículo erróneo");
					Cancelar();
				}
			} else {
				// error
				Aviso("Modificación de linea", "Objeto Linea erróneo");
				Cancelar();
			}

		} catch (Exception e) {
			Aviso("Error",e.getMessage());
		}
	}

	/**
	 * Save path for "Grabar". It inserts a new inventory row when none exists for the code and
	 * presentation, and otherwise updates units, quantity and date. Units are written with 0
	 * decimals and quantity with piDeciCan decimals. When the article is traced and tracing is on,
	 * each temporary trace row is then copied into InvTRZ. Returns false only after an exception,
	 * which the blocking alert reports.
	 */
	private boolean GrabaLinea(Inventa oInventa,int iID) {
		boolean lOk = true;
		String cQuery, cCommand, cComm1, cComm2;
		boolean lExiste = false;

		try {
			cQuery = "SELECT * FROM INVENTA WHERE fcInvArti = ?" + " AND fiInvPress = "+ oInventa.getiPrese();
			Cursor rdr1 = db.rawQuery(cQuery, new String[]{oInventa.getcCodigo()});

			if (rdr1.moveToFirst()) {
				do {
					lExiste = true;
					rdr1.getInt(0);

					} while (rdr1.moveToNext());
			}

			rdr1.close();

			if (!lExiste)  {

				cComm1 = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha ) VALUES (";
				// Code and date are bound as parameters, and the ID comes from the manager's next
				// value.
				cComm2 = String.format(Locale.getDefault(),"%d",gestorINVENTA.siguienteID())+ "," + "?" + "," + oInventa.getiPrese() + "," +
						MdShared.floatToString(oInventa.getdUnd(), 0) + "," + MdShared.floatToString(oInventa.getdCan(),piDeciCan) + "," + "?)";
				cCommand = cComm1 + cComm2;
				db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()});

				// ------------------------------------------------------------------------------------
				// TRZ de cara al Stock si este articulo lo es, y lo estamos TRAZANDO
				// ------------------------------------------------------------------------------------
				if (oArticulo.getTrz().trim().equals("1") &&  !pcTipoTRZ.trim().equals("0")) {
					// Leemos de TMPONE
					cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
					rdr1 = db.rawQuery(cComm1, null);
					if (rdr1.moveToFirst()) {
						do {
							// Metemos en la tabla principal
							int iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
							cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
							cComm2 = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID()) + "," + "?" + "," + oInventa.getiPrese() + "," +

									String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + MdShared.floatToString(rdr1.getInt(12),0) + "," + MdShared.floatToString(0,4) + "," +
									MdShared.floatToString(rdr1.getFloat(11),piDeciCan) + "," + "?,?," +
									"?,?,?)";
							cCommand = cComm1 + cComm2;
							//Ejecutar comando
							db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr1.getString(4).trim(), 20), rdr1.getString(5),
									rdr1.getString(6), rdr1.getString(7), rdr1.getString(8)});

						} while (rdr1.moveToNext());
					}
					// Emptying TmpONE after the copy keeps the next entry from copying the same
					// rows again.
					rdr1.close();
					// Vaciamos la TMPONE
					db.delete("TmpONE", null, null);
				}


			} else {
				// Lo regrabamos
				cCommand = "UPDATE Inventa SET fdInvUnd = " + MdShared.floatToString(oInventa.getdUnd(), 0) +
						", fdInvCan = " + MdShared.floatToString(oInventa.getdCan(),piDeciCan)  +
						", fcInvFecha = ?" +
						" WHERE fcInvArti = ?" +
						" AND fiInvPress = " + oInventa.getiPrese();
				// The update changes only amounts and date, so the row keeps its ID and counted
				// flag.
				db.execSQL(cCommand, new Object[]{oInventa.getcFecha(), oInventa.getcCodigo()});

				// ------------------------------------------------------------------------------------
				// TRZ de cara al Stock si este articulo lo es, y lo estamos TRAZANDO
				// ------------------------------------------------------------------------------------
				if (oArticulo.getTrz().trim().equals("1") &&  !pcTipoTRZ.trim().equals("0")) {
					// Leemos de TMPONE
					cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
					rdr1 = db.rawQuery(cComm1, null);
					if (rdr1.moveToFirst()) {
						do {
							// Metemos en la tabla principal
							int iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
							cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
							cComm2 = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID()) + "," + "?" + "," + oInventa.getiPrese() + "," +
									String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + MdShared.floatToString(rdr1.getInt(12), 0) + "," + MdShared.floatToString(0, 4) + "," +
									MdShared.floatToString(rdr1.getFloat(11),piDeciCan) + "," + "?,?," +
									"?,?,?)";
							cCommand = cComm1 + cComm2;
							//Ejecutar comando
							db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr1.getString(4).trim(), 20), rdr1.getString(5),
									rdr1.getString(6), rdr1.getString(7), rdr1.getString(8)});

						} while (rdr1.moveToNext()) ;
					}
					rdr1.close();
					// Vaciamos la TMPONE
					db.delete("TmpONE", null, null);
				}

			}



		} catch (Exception e) {
			AvisoYN("ERROR (GrabaLinea)",e.getMessage(),getActivity());
			lOk = false;
		}
		return lOk;
	}

	
	/**
	 * Save path for "ReGrabar". When the row exists, it is deleted and inserted again with a new
	 * ID and fiSiInven 1, so it is recorded as counted. In modify mode with tracing on, the
	 * article's InvTRZ rows are deleted first so the dialog's trace rows replace them; otherwise
	 * new trace rows add to the existing ones. When no row exists, nothing is written and true is
	 * returned.
	 */
	private boolean ReGrabaLinea(Inventa oInventa,int iID,boolean lModifica) {
		boolean lOk = true;
		String cQuery, cCommand, cComm1, cComm2;
		boolean lExiste = false;

		try {
			cQuery = "SELECT * FROM INVENTA WHERE fcInvArti = ?" + " AND fiInvPress = "+ oInventa.getiPrese();
			Cursor rdr1 = db.rawQuery(cQuery, new String[]{oInventa.getcCodigo()});

			if (rdr1.moveToFirst()) {
				do {
					lExiste = true;
					rdr1.getInt(0);

				} while (rdr1.moveToNext());
			}

			rdr1.close();

			if (lExiste)  {


				// Lo borramos y lo metemos al final
				cCommand = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ?" + " AND Inventa.fiInvPress = "+  String.format(Locale.getDefault(), "%d",oInventa.getiPrese());
				db.execSQL(cCommand, new Object[]{oInventa.getcCodigo()});

				if ( !pcTipoTRZ.trim().equals("0") ) {

					// Si estamos modificando se borra la trazabilidad, si estamos sumando no
					if (lModifica) {
						// The presentation is matched here as three digits, for example 4 as
						// "004".
						cCommand = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ?" + " AND InvTRZ.fiTrzPress = "
								+ String.format(Locale.getDefault(), "%03d", oInventa.getiPrese());
						db.execSQL(cCommand, new Object[]{oInventa.getcCodigo()});
					}

			}



					// Grabamos igual que la otra
				cComm1 = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha,fiSiInven ) VALUES (";
				cComm2 = String.format(Locale.getDefault(),"%d",gestorINVENTA.siguienteID())+ "," + "?" + "," + oInventa.getiPrese() + "," +
						MdShared.floatToString(oInventa.getdUnd(),0) + "," + MdShared.floatToString(oInventa.getdCan(),piDeciCan) + "," + "?,1)";
				cCommand = cComm1 + cComm2;
				db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()});

				// ------------------------------------------------------------------------------------
				// TRZ de cara al Stock si este articulo lo es, y lo estamos TRAZANDO
				// ------------------------------------------------------------------------------------
				if (oArticulo.getTrz().trim().equals("1") &&  !pcTipoTRZ.trim().equals("0")) {
					// Leemos de TMPONE
					cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
					rdr1 = db.rawQuery(cComm1, null);
					if (rdr1.moveToFirst()) {
						do {
							// Metemos en la tabla principal
							int iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
							cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
							// Same copy as in GrabaLinea, except that the no-multiplier column is
							// written with 0 decimals.
							cComm2 = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID()) + "," + "?" + "," + oInventa.getiPrese() + "," +
									String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + MdShared.floatToString(rdr1.getInt(12), 0) + "," + MdShared.floatToString(0, 0) + "," +
									MdShared.floatToString(rdr1.getFloat(11),piDeciCan) + "," + "?,?," +
									"?,?,?)";
							cCommand = cComm1 + cComm2;
							//Ejecutar comando
							db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr1.getString(4).trim(), 20), rdr1.getString(5),
									rdr1.getString(6), rdr1.getString(7), rdr1.getString(8)});

						} while (rdr1.moveToNext());
					}
					rdr1.close();
					// Vaciamos la TMPONE
					db.delete("TmpONE", null, null);
				}

			}



		} catch (Exception e) {
			AvisoYN("ERROR (ReGrabaLinea)",e.getMessage(),getActivity());
			lOk = false;
		}
		return lOk;
	}

	/**
	 * Confirms deleting a counted line. Yes calls BorraLinea, and both buttons clear plYa.
	 */
	public void DialogAnu(String cArt,int iPres) {
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_anularlin);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.textView6);
		tvMensa.setText("¿Anulamos linea?" );

		Button btCancel = (Button) customDialog.findViewById(R.id.btNo);
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plYa =false;
				customDialog.dismiss();
			}
		});
		Button btNO = (Button) customDialog.findViewById(R.id.btSi);
		btNO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plYa =false;
				BorraLinea(cArt,iPres);
				customDialog.dismiss();

			}
		});

		customDialog.show();
	}

	/**
	 * Deletes the inventory row for the code and presentation, plus its trace rows when tracing is
	 * on, but only if such a row exists. The list is reloaded in the background either way. During
	 * that reload RellenaLineasFab inserts a pending line with zero amounts whenever ExisteLin
	 * finds none for an article.
	 */
	private void BorraLinea(String cArt,int iPres) {
		String cComm1;
		int iNum=0;

		try {

			cComm1 = "SELECT * FROM Inventa WHERE Inventa.fcInvArti = ?" + " AND Inventa.fiInvPress = "+ String.format(Locale.getDefault(), "%d",iPres);
			Cursor cursor = db.rawQuery(cComm1, new String[]{cArt});
			try{
				if(cursor.moveToFirst()){
					do{
						iNum++;
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e){
				cursor.close();
			}
			if (iNum > 0) {
				// ----------------------------------------------------------------------------------------
				// Borramos de INVENTA
				// ----------------------------------------------------------------------------------------
				cComm1 = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ?" + " AND Inventa.fiInvPress = "+ String.format(Locale.getDefault(), "%d",iPres);
				db.execSQL(cComm1, new Object[]{cArt});

				// ----------------------------------------------------------------------------------------
				// Se libera el TRZ
				// ----------------------------------------------------------------------------------------
				if (!pcTipoTRZ.trim().equals("0")) {
					cComm1 = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ?" + " AND InvTRZ.fiTrzPress = "
							+ String.format(Locale.getDefault(), "%03d", iPres);
					db.execSQL(cComm1, new Object[]{cArt});
				}

			}



			// Regeneramos
			new Hilo().execute();


		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

		}
	}

	public interface LlamadasActivity {
		// Pintamos linea
		void PintamosLinea(int iPosicion,SQLiteDatabase db);
		void MoveraSRCD();
		void ModificaLin(String cCod,int iPress );

	}



	// ------- METODOS HILO  --------
	private class Hilo extends AsyncTask<String, Integer, Integer> {

		/**
		 * Reload task. It shows a blocking progress dialog and fills Lista_inventaPrin in the
		 * background, then rebinds and filters on the UI thread.
		 */
		@Override
		protected void onPreExecute(){

			progress2.setTitle("leyendo información....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();

		}
		@Override
		protected Integer doInBackground(String... params) {
			try{

				// ---- Leer informacion desde tabla y se rellena la lista
				RellenaLineasFab(piFabricante);

				return null;

			}catch(Exception e){
				return null;
			}
		}

		@Override
		protected void onPostExecute(Integer result){
			try {
				progress2.dismiss();

				// The full list is bound first, then replaced by the filtered one in
				// LinPreparadas.
				LinInvEntListAdapter adapter = new LinInvEntListAdapter(getActivity(), Lista_inventaPrin);
				lvART.setAdapter(adapter);

				LinPreparadas(plPreparadas);
				// Listeners are attached here, after a load, so the field and button handlers
				// exist only once a manufacturer has been loaded.
				Eventos();

				// Control si viene a vacio
				if (Lista_inventaPrin.size() == 0) {
					// An empty manufacturer reopens the chooser and explains why; the current code
					// stays until another one is confirmed.
					DialogoFabricante("Fabricantes");
					DialogoAviso("","No existen referencias para este fabricante","", false);
				}

				// Restores the scroll saved by the last row click or long press.
				lvART.setSelectionFromTop(piPosition, piOffset);

			} catch (Exception e) {


			}
		}
	}

}
