/*
 * Shows the pending receivables (Pcob) of one client and records collections against them in
 * Cobros. LoadFrm opens the database and loads the settings, the agent and the client. CargaPen
 * then copies the due documents, with any earlier collections, into the TmpCob working table, and
 * Llenalist and Totaliza read that table back into the list and the footer totals. Checkbox
 * clicks, the per-line PendCobroDialog, the payment-breakdown screen and the pagaré screen all
 * edit TmpCob, TmpPagares and TmpPagCob. Grabar checks the breakdowns, rewrites Cobros, writes
 * audit rows, moves the route pointer and marks the visit.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import welrozo.adapters.IncilinAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorCobros;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorOrdRutas;
import welrozo.bbdd.GestorPagares;
import welrozo.bbdd.GestorTmpCob;
import welrozo.bbdd.GestorTmpPagCob;
import welrozo.bbdd.GestorTmpPagares;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpCob;
import welrozo.uti.PendCobroDialog;
import welrozo.uti.ServicioGPS;

/**
 * The fields below are shared by the button handlers, the list adapter, the dialog callback and
 * onActivityResult. These parts pass almost nothing as arguments: they talk through these fields
 * and through the rows of the TmpCob table in the single open db.
 */
public class FrmPendCobro extends Activity {
	/**
	 * Client code, delivery address number (DE), the two names and the route, all read from the
	 * launching intent's extras in onCreate and passed on unchanged to FrmImpriPendCobro when
	 * printing.
	 */
	private String pcCodCli;
	private int piDE;
	private String pcNomF;
	private String pcNomC;
	private int piXXRuta;

	private String pcMensaERR;
	private String pcShLicencia;

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;
	private GestorAuditoria gestorAUDI;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private GestorCobros gestorCOBROS;

	private GestorOrdRutas gestorORDRUT;
	private General oGeneral;

	private Cliente oCliente;

	private Agente oAgente;

	private TextView txtCod;
	private TextView txtDE;
	private TextView txtNomF;
	private TextView txtNomC;
	private TextView txtTotPen, txtTotPag, txtTotEfe;
	private Button btnOK, btnPrint, btnCancelar, btnPagare, btnDesglose;
	private CheckBox chkTodos;

	private String pcCliEnvio;
	private String pcVtoHasta;
	public ServicioGPS ServGPS;
	private boolean plshServicioGPS = false;
	/**
	 * plModifica is raised by any edit and makes the print button save before it prints.
	 * plCobModifica decides whether Cancelar asks for confirmation. plResul holds the last Yes/No
	 * answer given in DialogoAviso.
	 */
	private boolean plVisDiaria, plModifica, plResul, plCobModifica = false;
	/**
	 * Set only by the Cancelar handler; a Yes in DialogoAviso closes the screen only while both
	 * this and plCobModifica are true.
	 */
	private boolean plCancelar = false;
	/**
	 * Tells ValidaPagares that the pagaré belongs only to the single document in oTmpCob, which
	 * was set by the line dialog, rather than to every marked document.
	 */
	private boolean plSwUnoSolo = false;
	private boolean plError = false;
	/**
	 * Gate that stops a second line dialog opening while one is shown. The list click clears it;
	 * it is raised again by the dialog callback and by the OK button of Aviso.
	 */
	private boolean plSiDialogo = true;
	/**
	 * True when character 10 of the agent's VAR string is "1"; it shows the pagaré button and is
	 * passed on to the line dialog.
	 */
	private boolean plUsuPagares = false;
	/**
	 * Cleared when character 1 of the agent's COB string is "0". While it is false, a document
	 * already collected (fcM "1") cannot be edited again.
	 */
	private boolean plAgeModiCob = true;
	/**
	 * Running total for the pagaré screen. onActivityResult compares it with the TmpPagares sum to
	 * accept or reject the pagarés that were entered.
	 */
	private float pdTOTPagare;

	private float pdTotPen;
	private float pdTotCob;
	private float pdTotEfe;
	private ListView lvPenCob;
	private Cursor crTmp;
	/**
	 * Backing list for the ListView. It is cleared and refilled from TmpCob by Llenalist and
	 * RellenaList, and the adapter keeps a reference to this same list.
	 */
	private final ArrayList<TmpCob> Lista_pencobro = new ArrayList<TmpCob>();
	private GestorTmpCob gestorTMPCOB;
	private GestorTmpPagCob gestorTMPPAGCOB;
	private GestorTmpPagares gestorTMPPAGARES;
	private GestorPagares gestorPAGARES;

	private TmpCob oTmpCob;
	private Combo oCombo;

	/**
	 * Result code returned to the caller by Salida.
	 */
	private final static int Volver = 3;
	private Dialog customDialog = null;
	private Handler handler = null;
	private int piSize;
	private TmpCobroAdapter adapter;
	private IncilinAdapter adapDE;
	private CheckBox chKDE;
	private Spinner spDE;
	private LinearLayout lyDE;
	private final ArrayList<Combo> arrDE = new ArrayList<Combo>();

	/**
	 * One flag per list row, set for rows whose column 14 is "1" and whose pending amount is 0. It
	 * is saved and restored with the instance state under the key "Chequeados".
	 */
	private boolean[] itemSelection;
	private int piResulMensaje = 1;
	/**
	 * Last payment breakdown (mobile app, card, cheque, pagaré, transfer, rounding, other) and
	 * pagaré number and due date. CierraDialogo stores them here, and the breakdown button sends
	 * them to FrmDesglosePago as starting values.
	 */
	private float pdAppsMovil = 0;
	private float pdTarjeta = 0;
	private float pdTalon = 0;
	private float pdPagare = 0;
	private float pdTransferencia = 0;
	private float pdPicos = 0;
	private float pdOtros = 0;
	private String pcPagareNUM = "";
	private String pcPagareVto = "";
	/**
	 * Request code of the pagaré screen; NewPagare sets it to 555 and onActivityResult tests for
	 * the literal 555.
	 */
	private int picodResp;
	/**
	 * Request code of FrmDesglosePago; onActivityResult compares requestCode with this value.
	 */
	private int piResulDesglose = 6;

	/**
	 * TmpCob indices ticked since the last breakdown or pagaré result, kept without duplicates.
	 * The breakdown button, onActivityResult and limpiaPagares read it; CierraDialogo and both
	 * result branches clear it.
	 */
	private ArrayList<Integer> arChecks = new ArrayList<Integer>();
	/**
	 * Copy of the "codDivilo" preference, refreshed each time CobradoDivilo is called.
	 */
	private boolean plCobDivilo = false;

	// BT

	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;

	byte[] readBuffer;
	int readBufferPosition;
	volatile boolean stopWorker;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_pencobro);
		setTitle("Getión de cobros");

		// The caller must supply these extras. piDE and piXXRuta fall back to 0 when missing, as
		// Bundle.getInt does.
		Bundle bundle = this.getIntent().getExtras();
		pcCodCli = bundle.getString("Cliente");
		piDE = bundle.getInt("DE");
		pcNomF = bundle.getString("NomF");
		pcNomC = bundle.getString("NomC");
		piXXRuta = bundle.getInt("Ruta");

		txtCod = (TextView) findViewById(R.id.textView1);
		txtDE = (TextView) findViewById(R.id.textView4);
		txtNomF = (TextView) findViewById(R.id.textView5);
		txtNomC = (TextView) findViewById(R.id.textView6);
		txtTotPen = (TextView) findViewById(R.id.tvTotPen);
		txtTotPag = (TextView) findViewById(R.id.tvTotPag);
		txtTotEfe = (TextView) findViewById(R.id.tvTotEfe);
		lvPenCob = (ListView) findViewById(R.id.lvlineasCob);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnPrint = (Button) findViewById(R.id.btnPrint);
		// Printing stays hidden until Totaliza finds a collected amount and the agent's IMP flag
		// allows printing.
		btnPrint.setVisibility(View.GONE);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		btnPagare = (Button) findViewById(R.id.btnPagare);
		btnDesglose = (Button) findViewById(R.id.btnDesglose);
		chkTodos = (CheckBox) findViewById(R.id.checkBox1);
		chKDE = (CheckBox) findViewById(R.id.chKDE);
		spDE = (Spinner) findViewById(R.id.spDE);
		lyDE = (LinearLayout) findViewById(R.id.lyDE);
		// Toggling "all" changes the due-date bound CargaPen uses (today or every date), so the
		// table, the list and the totals are rebuilt in that order.
		chkTodos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				cb.isChecked();
				CargaPen();
				Llenalist();
				Totaliza();
			}
		});

		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Grabar();
			}
		});

		// Cancel is refused while the Divilo flag is set. With unsaved edits it asks first; the
		// Yes button of DialogoAviso calls Salida because plCancelar is true.
		btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!CobradoDivilo()) {
					if (plCobModifica) {
						plCancelar = true;
						DialogoAviso("Cobros Modificados",
								"Perderemos los Cobros Modificados",
								"¿Confirma Abandonar?", true);
					} else
						Salida();
				} else {
					Aviso("No puede cancelar el cobro, se ha realizado cobro con Divilo.");
				}

			}
		});

		// Asks for print confirmation and opens the receipt screen. If edits are pending it then
		// runs the same save as Grabar, except that it does not close the screen and does not
		// clear the Divilo flag.
		btnPrint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Imprimir();

				if (plModifica) {
					GrabaFinal();
					if (plError) {
						Intent i = new Intent(getApplicationContext(),
								FrmMensaje.class);
						i.putExtra("titulo", "AVISO");
						i.putExtra("tv1", "El desglose de pagos no concuerda con el total de los documentos.");
						i.putExtra("tv2", "");
						i.putExtra("tv3", "");
						i.putExtra("Ventana", "FrmPendCobro");
						startActivityForResult(i, piResulMensaje);
					} else {

						// After a successful save the working table is reloaded from Pcob/Cobros,
						// so the list shows the stored state before the route pointer moves and
						// the visit is marked.
						CargaPen();
						GrabaNextVisita();
						MarcaVisita();
	
					}
					plModifica = false;
				}
			}

		});

		// Builds a pagaré over every document whose column 14 is "1", adding their collected
		// amounts (column 9) and rounding to 2 decimals after each row. Delivery notes (type "N"
		// in column 19) block it, and an unconfirmed earlier pagaré blocks it too.
		btnPagare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean lHayNE = false;
				pdTOTPagare = 0;
				int iNumCob = 0;
				if (compruebaPagareSinCobrar()) {

					String cQuery = "SELECT * FROM TmpCob";
					Cursor rdr = db.rawQuery(cQuery, null);
					try {
						if (rdr.moveToFirst()) {
							do {
								if (rdr.getString(14).trim().equals("1")) {
									if (rdr.getString(19).trim().equals("N")) {
										lHayNE = true;
									}
									iNumCob++;
									pdTOTPagare = pdTOTPagare
											+ rdr.getFloat(9);
									pdTOTPagare = MdShared.Redondea(pdTOTPagare,
											2);
								}
							} while (rdr.moveToNext());
						}
						rdr.close();
					} catch (Exception e) {
						rdr.close();
					}

					if (lHayNE) {
						Aviso("Pagare no gestiona Notas de entrega");
					} else {
						// CuentaChecked counts only rows that are fully paid (pending 0) and
						// flagged fcM "1"; with none, or with a zero total, no pagaré screen
						// opens.
						if (CuentaChecked() != 0) {
							if (pdTOTPagare != 0)
								NewPagare(pdTOTPagare, "");
						} else
							Aviso("No existen documentos seleccionados.");
					}
				}
				else
					Aviso("Debe de confirmar primero el pagaré anterior");
				
			}
		});

		// Adds up the collected amounts of the ticked documents in arChecks and opens
		// FrmDesglosePago to split that total by payment method. The result comes back to
		// onActivityResult under piResulDesglose.
		btnDesglose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				pdTOTPagare = 0;
				 
				for (int x = 0; x < arChecks.size(); x++) {
					
					int iInd = arChecks.get(x);
					oTmpCob = gestorTMPCOB.leeInd(iInd);
					if (oTmpCob != null) {
						pdTOTPagare = pdTOTPagare + oTmpCob.getCob();
						pdTOTPagare = MdShared.Redondea(pdTOTPagare, 2);
				 
					}
				 }
				
				
				if (arChecks.size() > 0) {
					Intent i = new Intent(v.getContext(),
							FrmDesglosePago.class);
					i.putExtra("pantCobro", true); 
					i.putExtra("btnPagare", false); 
					i.putExtra("multiple", true);  
					i.putExtra("pdPagado", pdTOTPagare);
					// The whole amount is offered as cash at first; FrmDesglosePago returns the
					// split it settles on.
					i.putExtra("pdEfectivo", pdTOTPagare);
			 		i.putExtra("pdAppsMovil", pdAppsMovil);
					i.putExtra("pdTarjeta", pdTarjeta);
					i.putExtra("pdTalon", pdTalon);
					i.putExtra("pdPagare", pdPagare);
					i.putExtra("pdTransferencia", pdTransferencia);
					i.putExtra("pdPicos", pdPicos); 
					i.putExtra("pdOtros", pdOtros); 
					i.putExtra("pcPagareNUM", pcPagareNUM);
					i.putExtra("pcPagareVto", pcPagareVto); 
					i.putExtra("pcCliente", oCliente.getCodigo()); 
					i.putExtra("piDeCli", oCliente.getDE());  
					startActivityForResult(i, piResulDesglose);
					 
				} else
					Aviso("No existen documentos seleccionados.");
			}
		});

		// If loading fails the modal DialogoAviso blocks until answered, and a Yes closes the
		// screen. When loading succeeds the working table is built and shown.
		if (!LoadFrm()) {
			DialogoAviso(pcMensaERR, "", "Abandonamos recogida de cobros",
					true);

			if (plResul)
				Salida();
		} else {
			try {
				plModifica = false;
				CargaPen();
				Llenalist();
				Totaliza();
			} catch (Exception e) {
				pcMensaERR = "Error al cargar vista";
			}
		}

		// The listener has to exist before any list click, because DialogoLIN hands it to the
		// PendCobroDialog; it is assigned after loading because loading never opens a line dialog.
		// When the dialog closes it stores the line, refreshes the totals and lets the next dialog
		// open.
		myListener = new PendCobroDialog.myOnClickListener() {
			@Override
			public void finDialogo(int iInd, String cRes, float dPag,
					float dEfe, String cPagare, String cFecPagare,
					float dAppsMovil, float dTarjeta, float dTalon,
					float dPagare, float dTransferencia, float dPicos,
					float dOtros, String cPagareNUM, String cPagareVto) {

			 	CierraDialogo(iInd, cRes, dPag, dEfe, cPagare, cFecPagare,
					 dAppsMovil,  dTarjeta,  dTalon,  dPagare,  dTransferencia,  dPicos,
					 dOtros,  cPagareNUM,  cPagareVto);

				Totaliza();
				plSiDialogo = true;
			}
		};

	}

	/**
	 * Returns true only when no TmpCob row has fiApunte equal to 1. Callers treat false as a
	 * pagaré that is still waiting for confirmation and refuse new selections or pagarés.
	 */
	private boolean compruebaPagareSinCobrar() {

		String cQuery = "SELECT * FROM TmpCob WHERE fiApunte = 1";
		Cursor oPag = db.rawQuery(cQuery, null);

		boolean lRes = !(oPag.moveToFirst());
		oPag.close();
		return lRes;
	}

	/**
	 * Walks every adapter position, inflating a fresh row view for each, and applies to each row
	 * the same tick or untick logic as the row checkbox listener in TmpCobroAdapter. Ticked rows
	 * move their pending amount into collected and join arChecks; unticked rows move it back.
	 */
	private void comprobarSeleccionados() {
		boolean lSwRellenar = false;
		arChecks.clear();
		adapter = (TmpCobroAdapter) lvPenCob.getAdapter();

		for (int i = 0; i < adapter.getCount(); i++) {

			TmpCob oTmpCobV = (TmpCob) adapter.getItem(i);
			// getView is called with no convertView, so each call inflates a new row whose
			// checkbox reflects the item (ticked when its pending amount is 0); the checks below
			// read that state.
			View v = adapter.getView(i, null, null);
			CheckBox cbPendCob = (CheckBox) v.findViewById(R.id.chkPag);
			TextView textViewPen = (TextView) v.findViewById(R.id.tvPendiente);
			TextView textViewInd = (TextView) v.findViewById(R.id.tvIND);
			EditText editViewCob = (EditText) v.findViewById(R.id.editText1);

			Button btnInfo = (Button) v.findViewById(R.id.btninfo);

			plModifica = true;
			plCobModifica = true;

			if (cbPendCob.isChecked()) {

				String cw = textViewPen.getText().toString();
				editViewCob.setText(cw);
				textViewPen.setText("0,00");

				int iInd = StringToInteger(textViewInd.getText().toString());
				gestorTMPCOB.MarcaCHK(iInd, true);

				Boolean lContinua = true;
				for (int j = 0; j < arChecks.size(); j++) {
					int iIndYa = arChecks.get(j);
					if (iIndYa == iInd) {
						lContinua = false;
					}
				}

				if (lContinua)
					arChecks.add(iInd);

				// A visible info button means the row already carries a pagaré apunte. Its
				// TmpPagCob lines are deleted and the apunte is reset so the row can be collected
				// again, and the list is then rebuilt from the table.
				if (btnInfo.getVisibility() == View.VISIBLE) {
					int iApunte = gestorTMPCOB.leeApunte(iInd);
					gestorTMPPAGCOB.BorraApunte(iApunte);
					gestorTMPCOB.AceraApunte(iApunte);
					lSwRellenar = true;
				}

				// The checkbox tag is the TmpCob shown in the row. Ticking collects everything:
				// for example pending 30 and collected 20 become collected 50 and pending 0.
				TmpCob Lista_pcobro = (TmpCob) cbPendCob.getTag();
				float dPen = Lista_pcobro.getPen();
				float dCob = Lista_pcobro.getCob();
				Lista_pcobro.setCob(dPen + dCob);
				Lista_pcobro.setPen(0);
				if (!plAgeModiCob) {
					oTmpCobV.setFcM("1");
					Lista_pcobro.setFcM("1");
				} else {
					cbPendCob.setEnabled(true);
				}
				adapter.notifyDataSetChanged();
				Totaliza();
			} else {

				String cw = editViewCob.getText().toString();
				textViewPen.setText(cw);
				editViewCob.setText("0,00");
				int iInd = StringToInteger(textViewInd.getText().toString());
				gestorTMPCOB.MarcaCHK(iInd, false);

				if (btnInfo.getVisibility() == View.VISIBLE) {
					int iApunte = gestorTMPCOB.leeApunte(iInd);
					gestorTMPPAGCOB.BorraApunte(iApunte);
					gestorTMPCOB.AceraApunte(iApunte);
					lSwRellenar = true;
				}

				gestorTMPCOB.MarcaCHK(iInd, false);
				TmpCob Lista_pcobro = (TmpCob) cbPendCob.getTag();
				float dCob = Lista_pcobro.getCob();
				Lista_pcobro.setCob(0);
				Lista_pcobro.setPen(dCob);

				if (!plAgeModiCob) {
					oTmpCobV.setFcM("0");
					oTmpCobV.setFcM("0");
				}
				cbPendCob.setEnabled(true);
				adapter.notifyDataSetChanged();

				if (!lSwRellenar)
					RellenaList();
				Totaliza();

			}
			TmpCob oTmpCob = (TmpCob) cbPendCob.getTag();
			oTmpCob.setSelected(cbPendCob.isChecked());

			if (lSwRellenar) {
				Llenalist();
				Totaliza();
			}

		}
	}

	/**
	 * Runs the start-up steps in a fixed order: database, preferences, helpers, general settings,
	 * agent, client, then the screen fields. Each step depends on the one before it. The first
	 * failure stores its message in pcMensaERR and returns false.
	 */
	private boolean LoadFrm() {
		boolean lRes = true;
		pcMensaERR = "";

		// Abrir la base de datos
		if (AbrirBD()) {
			leeParametros();
			CargaGestores();
			CargaRetardoBT();
			if (CargaGenerales()) {
				pcCliEnvio = oGeneral.getSelCli();
				if (!CargaAgente()) {
					pcMensaERR = "Agente " + oGeneral.getAge()
							+ " no encontrado.";
					lRes = false;
				} else {
					// The agent's VAR and COB strings hold single-character flags read by
					// position. A string shorter than the position read throws here, and that
					// exception is not caught in this method.
					if (oAgente.getVAR().substring(10, 11).trim().equals("1")) {
						plUsuPagares = true;
						btnPagare.setVisibility(View.VISIBLE);
					}

					if (oAgente.getCOB().substring(1, 2).equals("0"))
						plAgeModiCob = false;

					if (CargaCliente()) {

						CargaSpinerDE(pcCodCli);
						try {
							txtCod.setText(pcCodCli.trim());
							txtDE.setText(String.format(Locale.getDefault(),"%03d", piDE));
							txtNomF.setText(pcNomF);
							txtNomC.setText(pcNomC);
							// Today's date in dd/MM/yyyy is reordered into yyyyMMdd (characters
							// 6-10, 3-5 and 0-2), so it can be compared as text with the fcPcoFeV
							// column in Pcob.
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
							pcVtoHasta = sdf.format(new Date());
							pcVtoHasta = pcVtoHasta.substring(6, 10)
									+ pcVtoHasta.substring(3, 5)
									+ pcVtoHasta.substring(0, 2);

							// When documents exist that fall due after today, "all" is shown
							// already ticked, so the first load includes them too; with none, the
							// checkbox is hidden.
							if (MasVencidos()) {
								chkTodos.setVisibility(View.VISIBLE);
								chkTodos.setChecked(true);
							} else {
								chkTodos.setChecked(false);
								chkTodos.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							pcMensaERR = "Error al generar fecha vencimiento";
							lRes = false;
						}
					} else {
						pcMensaERR = "Cliente no encontrado";
						lRes = false;
					}
				}
			} else {
				pcMensaERR = "ERROR en tabla GENERALES";
				lRes = false;
			}
		} else {
			pcMensaERR = "No existe BD";
			lRes = false;
		}
		return lRes;
	}

	/**
	 * Despite its name it reads only the "sdGPS" preference, which decides whether GrabaFinal
	 * tries to attach GPS coordinates to its audit rows.
	 */
	public void CargaRetardoBT() {

		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);

		plshServicioGPS = prefe.getBoolean("sdGPS", false);

	}

	/**
	 * Adds up TmpCob for the footer. Collected amounts are summed over every row. Pending and cash
	 * are counted once per group of rows that share a nonzero fiTmpMultiple, because a grouped
	 * breakdown repeats the same values on each of its rows.
	 */
	private void Totaliza() {
		int iMult, iMultAnt;
		iMultAnt = -1;
		pdTotPen = 0;
		pdTotCob = 0;
		pdTotEfe = 0;
		String cQuery = "SELECT fdPen, fdCob, fdEfe, fiTmpMultiple FROM TmpCob";

		crTmp = db.rawQuery(cQuery, null);

		if (crTmp.moveToFirst()) {

			do {
				iMult = crTmp.getInt(3);

				// A nonzero group counts only when it differs from the last nonzero group seen,
				// and a zero row does not reset that memory. For group values 5, 5, 0, 7, pending
				// is added for rows 1, 3 and 4.
				if (iMult == 0 || iMult != iMultAnt) {
					if (iMult != 0)
						iMultAnt = iMult;
					pdTotPen = pdTotPen + crTmp.getFloat(0);
					pdTotEfe = pdTotEfe + crTmp.getFloat(2);

				}

				pdTotCob = pdTotCob + crTmp.getFloat(1);

			} while (crTmp.moveToNext());

		}
		crTmp.close();

		txtTotPen.setText(MdShared.fFormataVer(pdTotPen, 2));
		txtTotPag.setText(MdShared.fFormataVer(pdTotCob, 2));
		txtTotEfe.setText(MdShared.fFormataVer(pdTotEfe, 2));

		// Showing print requires something collected and character 2 of the agent's IMP string set
		// to "1". Nothing here hides the button again once it is visible.
		if (pdTotCob != 0 && oAgente.getIMP().substring(2, 3).equals("1")) {
			btnPrint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the commercial name of the chosen delivery address in the header. If several rows
	 * match, the last one wins; a failure only shows an alert.
	 */
	private void NombreDE(int iDE) {
		try {
			String cQuery;

			cQuery = "SELECT fcCliNomCom FROM CLIENTES WHERE fcCliCod = ?"
					+ " AND fiCliDE = "
					+ String.format(Locale.getDefault(),"%03d", iDE);

			Cursor cr = db.rawQuery(cQuery, new String[] { pcCodCli });

			if (cr.moveToFirst()) {

				do {
					txtNomC.setText(cr.getString(0).trim());
				} while (cr.moveToNext());

			}
			cr.close();

		} catch (Exception e) {
			Aviso("ERROR (NombreDE)" + e.getMessage());
		}
	}

	/**
	 * Rebuilds TmpCob from Pcob. It runs Acerado on TmpCob and TmpPagCob, then for each receivable
	 * due by the chosen date it adds up the existing Cobros rows to get the collected, cash and
	 * breakdown values and writes a working row. The delivery-address filter, the "all" checkbox
	 * and the agent flags shape the query.
	 */
	private void CargaPen() {
 		String cQuery, cQDE,  cHasta,  cSiModifica = "0", cAdemas = "";
		int  iDE, iNum, iApunte = 0, iMultiple = 0;
		Cursor rdr1, rdr2;
		float dPen, dCob, dDEB, dHAB, dEfe;
		boolean lOK;

		float dAppsMovil = 0;
		float dTarjeta = 0;
		float dTalon = 0;
		float dPagare = 0;
		float dTransferencia = 0;
		float dPicos = 0;
		float dOtros = 0;
		String cPagareNUM = "";
		String cPagareVto = "";
		try {
			gestorTMPCOB.Acerado();
			gestorTMPPAGCOB.Acerado();

			// Primero los vencidos (fecha menor o igual a hoy)
			if (chKDE.isChecked()) {
				oCombo = (Combo) spDE.getSelectedItem();
				String cDE = oCombo.getCod();
				iDE = StringToInteger(cDE);
				NombreDE(iDE);
				cQDE = " AND Pcob.fiPcoDE = " + iDE;
			} else {
				cQDE = "";
				txtNomC.setText(pcNomC);
			}
			
			if (!chkTodos.isChecked()) {
				cHasta = pcVtoHasta;
			} else {
				// With "all" ticked a far-future bound is used, so every receivable qualifies
				// whatever its due date.
				cHasta = "22001231";
			}


			lOK = true;
			// Character 6 of the agent's VAR string set to "0" hides receivables of type 'A'.
			// Character 3 of COB set to "1" limits the query to the receivables of the working
			// agent.
			if (oAgente.getVAR().substring(6, 7).trim().equals("0")) {
				cAdemas = " AND Pcob.fcPcoTip <> 'A' ";
			}

			if (oAgente.getCOB().substring(3, 4).trim().equals("1")) {
				cQuery = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, "
						+ "Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, "
						+ "Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, "
						+ "Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, "
						+ "pCob.fcPcoTip, pCob.fiPcoNumDevo "
						+ "FROM Pcob WHERE Pcob.fcPcoFeV <= ?"
						+ " AND Pcob.fcPcoCod = ? "
						+ cQDE
						+ " AND Pcob.fiPcoAge = "
						+ String.format(Locale.getDefault(),"%d", oGeneral.getAge())
						+ cAdemas
						+ " ORDER BY fcPcoFeV";
			} else {
				cQuery = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, "
						+ "Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, "
						+ "Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, "
						+ "Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, "
						+ "pCob.fcPcoTip, pCob.fiPcoNumDevo "
						+ "FROM Pcob WHERE Pcob.fcPcoFeV <= ?"
						+ " AND Pcob.fcPcoCod = ? "
						+ cQDE
						+ cAdemas
						+ " ORDER BY fcPcoFeV";

				lOK = false;
			}

			rdr1 = db.rawQuery(cQuery, new String[] { cHasta, pcCodCli });

			if (rdr1.moveToFirst()) {
						
				do {

					dDEB = rdr1.getFloat(10);
					dHAB = rdr1.getFloat(11);
					cSiModifica = "0";
					
					String cDoc = rdr1.getString(6);
					int iVto = rdr1.getInt(9);
					int iDevo = rdr1.getInt(17);

					String cPagare = "";
					String cVtoPag = "";
					float dImpPag = 0;
					// Cobros is matched on the full document key: code, year, series, centre,
					// terminal, number, instalment, document and return number. The number is
					// formatted with %f and any comma is turned into a dot, so the SQL literal
					// stays valid in locales that use a decimal comma.
					cQuery = "SELECT * FROM Cobros WHERE fcCobCod = ?"
							+ " AND fiCobEje = "
							+ String.format(Locale.getDefault(),
									"%04d", rdr1.getInt(1))
							+ " AND fcCobSer = ?"
							+ " AND fiCobCen = "
							+ String.format(Locale.getDefault(),"%d", rdr1.getInt(3))
							+ " AND fiCobTer = "
							+ String.format( Locale.getDefault(),"%02d", rdr1.getInt(4))
							+ " AND fdCobNum = "
							+ String.format( Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",", ".")
							+ " AND fiCobVto = "
							+ String.format( Locale.getDefault(),"%02d",rdr1.getInt(9))
							+ " AND fcCobDocum = ?"
							+ " AND fiCobNumDevo = "
							+ String.format(Locale.getDefault(),"%d", iDevo);

					dCob = 0;
					dEfe = 0;
					iApunte = 0;
					dAppsMovil = 0;
					dTarjeta = 0;
					dTalon = 0;
					dPagare = 0;
					dTransferencia = 0;
					dPicos = 0;
					dOtros = 0;
					cPagareNUM = "";
					cPagareVto = "";
					iMultiple = 0;

					rdr2 = db.rawQuery(cQuery, new String[] {
							rdr1.getString(0), rdr1.getString(2),
							rdr1.getString(6) });

					if (rdr2.moveToFirst()) {
						// Amounts and cash are added over every matching Cobros row, while the
						// pagaré fields, apunte and breakdown values keep the last row's values.
						// Any existing collection locks the row (cSiModifica "1") when the agent
						// may not change collections.
						do {
							// si ya esta cobrado
							if (plAgeModiCob == false)
								cSiModifica = "1";

							dCob = dCob + rdr2.getFloat(12);
							dEfe = dEfe + rdr2.getFloat(13);
							cPagare = rdr2.getString(17);
							cVtoPag = rdr2.getString(18);
							dImpPag = rdr2.getFloat(19);
							iApunte = rdr2.getInt(22);
							dAppsMovil = rdr2.getFloat(23);
							dTarjeta = rdr2.getFloat(24);
							dTalon = rdr2.getFloat(25);
							dPagare = rdr2.getFloat(26);
							dTransferencia = rdr2.getFloat(27);
							dPicos = rdr2.getFloat(28);
							dOtros = rdr2.getFloat(29);
							cPagareNUM = rdr2.getString(30);
							cPagareVto = rdr2.getString(31);
							iMultiple = rdr2.getInt(32);

						} while (rdr2.moveToNext());

					}
					rdr2.close();

					// Pending equals debit minus credit minus what is already collected: for
					// example 120 − 20 − 40 = 60.
					dPen = dDEB - dHAB - dCob;
					// Comprobamos si existen en la Tmp y si no lo llevamos

					oTmpCob = gestorTMPCOB.lee(cDoc, rdr1.getInt(1),
							rdr1.getString(2), rdr1.getInt(3), rdr1.getInt(4),
							rdr1.getFloat(5), iVto, iDevo);

					// A row is inserted only when gestorTMPCOB.lee finds no TmpCob row with the
					// same document key.
					if (oTmpCob == null) {
						String cFecVto = rdr1.getString(12);
						iNum = gestorTMPCOB.siguienteID();
						gestorTMPCOB.GrabaTmp(iNum, rdr1.getString(6), rdr1.getInt(1),
								rdr1.getString(2), rdr1.getInt(3),
								rdr1.getInt(4), rdr1.getFloat(5),
								rdr1.getInt(9), dPen, dCob, dEfe,
								rdr1.getString(15), rdr1.getString(13),
								cFecVto, rdr1.getFloat(10), cPagare, cVtoPag,
								dImpPag, rdr1.getString(16), iDevo, iApunte, cSiModifica,
								dAppsMovil, dTarjeta, dTalon, dPagare,
								dTransferencia, dPicos, dOtros, cPagareNUM,
								cPagareVto, iMultiple);

						// When the collection already belongs to a pagaré apunte, the pagarés are
						// copied into TmpPagCob for that apunte if none are there yet, and
						// TmpPagares goes through Acerado.
						if (iApunte != 0) {
							lOK = gestorTMPPAGCOB.SiHayApunte(iApunte);
							if (lOK == false) {
								gestorTMPPAGCOB.GrabaPagares(iApunte);
								gestorTMPPAGARES.Acerado();
							}
						}
					}

				} while (rdr1.moveToNext());
				
			}
			rdr1.close();

		} catch (Exception e) {
			Aviso("ERROR (CargaPen)" + e.getMessage());
		}

	}

	/**
	 * Counts, with ExecuteScalar, the client's receivables falling due after today, limited to
	 * this agent's when COB character 3 is "1". Any count above zero returns true; an exception
	 * shows an alert and returns false.
	 */
	private boolean MasVencidos() {
		boolean lRes = false;
		int iNum;
		String cQuery, cHasta;
		try {
			cHasta = pcVtoHasta;

			if (oAgente.getCOB().substring(3, 4).equals("1")) {
				cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoFeV > ?"
						+ " AND Pcob.fcPcoCod = ?"
						+ " AND Pcob.fiPcoAge = "
						+ String.format(Locale.getDefault(),"%d",oGeneral.getAge());
				iNum = ExecuteScalar(cQuery, new String[] { cHasta, pcCodCli });
			} else {
				cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoFeV > ?"
						+ " AND Pcob.fcPcoCod = ?";
				iNum = ExecuteScalar(cQuery, new String[] { cHasta, pcCodCli });
			}
			if (iNum > 0)
				lRes = true;

		} catch (Exception e) {
			Aviso("ERROR (Masvencidos)" + e.getMessage());
			lRes = false;
		}

		return lRes;
	}

	/**
	 * Reads every TmpCob row into Lista_pencobro in table order, fills itemSelection and attaches
	 * a new adapter. It also installs the row-click handler that opens the line dialog, which
	 * RellenaList does not do.
	 */
	private void Llenalist() {

		String cQuery = "SELECT * FROM TmpCob";

		crTmp = db.rawQuery(cQuery, null);

		Lista_pencobro.clear();

		// Scratch flags for the first 100 rows only; rows past 100 are never marked in
		// itemSelection.
		int[] intArray = new int[100];
		piSize = 0;

		if (crTmp.moveToFirst()) {
			do {
				oTmpCob = new TmpCob(
						crTmp.getInt(0), crTmp.getString(1), crTmp.getInt(2),
						crTmp.getString(3), crTmp.getInt(4), crTmp.getInt(5),
						crTmp.getFloat(6), crTmp.getInt(7), crTmp.getFloat(8),
						crTmp.getFloat(9), crTmp.getFloat(10),
						crTmp.getString(11), crTmp.getString(12),
						crTmp.getString(13), crTmp.getString(14),
						crTmp.getFloat(15), crTmp.getString(16),
						crTmp.getString(17), crTmp.getFloat(18),
						crTmp.getString(19), crTmp.getInt(20),
						crTmp.getInt(21), crTmp.getFloat(22),
						crTmp.getFloat(23), crTmp.getFloat(24),
						crTmp.getFloat(25), crTmp.getFloat(26),
						crTmp.getFloat(27), crTmp.getFloat(28),
						crTmp.getString(29), crTmp.getString(30),
						crTmp.getInt(31), crTmp.getInt(32));

				if (crTmp.getString(14).trim().equals("1")) {
					if (crTmp.getFloat(8) == 0 && piSize < 100) {
						intArray[piSize] = 1;
					}
				}
				Lista_pencobro.add(oTmpCob);
				this.piSize++;
			} while (crTmp.moveToNext());
		}
		crTmp.close();

		itemSelection = new boolean[this.piSize];

		for (int i = 0; i < intArray.length; i++) {

			if (intArray[i] == 1) {
				itemSelection[i] = true;
			}
		}

		adapter = new TmpCobroAdapter(this, Lista_pencobro);

		lvPenCob.setAdapter(adapter);
		lvPenCob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			// Selecionar Elemento del ListView
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// While a line dialog is open plSiDialogo is false, so clicks are ignored. The
				// stored breakdown preferences are zeroed before the row is read.
				if (plSiDialogo) {

					GrabarSharesCero();
					TmpCobroAdapter adapter = (TmpCobroAdapter) parent
							.getAdapter();
					// The adapter's item id is the TmpCob index (fiTmp_Ind), not the list
					// position, so the row is read again from the table to get its current values.
					int iInd = (int) adapter.getItemId(position);
					
					oTmpCob = gestorTMPCOB.leeInd(iInd);

					// A row already collected (fcM "1") cannot be edited when the agent may not
					// change collections. Otherwise a line dialog opens only if no pagaré is
					// waiting for confirmation.
					if ( oTmpCob != null && oTmpCob.getFcM().trim().equals("1") && plAgeModiCob == false) {
						Aviso("Modificacion no disponible");
					} else {
						if (oTmpCob == null) {
							Aviso("No encontrado");
						} else				
							if (compruebaPagareSinCobrar())
							{
								// LLamamos a Dialogo
								DialogoLIN(oTmpCob.getInd(), 
										oTmpCob.getDoc(),
										oTmpCob.getEje(), oTmpCob.getSer(),
										oTmpCob.getCen(), oTmpCob.getTer(),
										oTmpCob.getNum(), oTmpCob.getVto(),
										oTmpCob.getPen(), oTmpCob.getCob(),
										oTmpCob.getEfe(), oTmpCob.getDos(),
										oTmpCob.getFec(), oTmpCob.getFeV(),
										oTmpCob.getFcM(), oTmpCob.getTotDoc(),
										oTmpCob.getPagare(), oTmpCob.getPagVto(),
										oTmpCob.getPag(), oTmpCob.getTip(),
										oTmpCob.getiApunte(),
										oTmpCob.getdAppsMovil(),
										oTmpCob.getdTarjeta(),
										oTmpCob.getdTalon(),
										oTmpCob.getdPagare(),
										oTmpCob.getdTransferencia(),
										oTmpCob.getdPicos(),
										oTmpCob.getdOtros(),
										oTmpCob.getcPagareNum(),
										oTmpCob.getcPagareVto());
										} else{
											Aviso("Debe de confirmar primero el pagaré anterior");										
										}
					}
					plSiDialogo = false;
				}
			}

		});

	}

	/**
	 * Counts TmpCob rows that are fully paid (fdPen 0) and flagged fcM "1"; COUNT always returns
	 * one row, so moveToFirst is expected to succeed.
	 */
	private int CuentaChecked() {
		int iRes = 0;

		String cQuery = "SELECT COUNT (fiTmp_Ind) FROM TmpCob WHERE TmpCob.fdPen = 0 AND TmpCob.fcM = '1'";
		Cursor rdr4 = db.rawQuery(cQuery, null);

		rdr4.moveToFirst();
		iRes = rdr4.getInt(0);

		rdr4.close();

		return iRes;

	}

	/**
	 * Same reload as Llenalist but without installing a row-click handler. The ListView keeps the
	 * click handler it already had, because only the adapter is replaced.
	 */
	private void RellenaList() {

		String cQuery = "SELECT * FROM TmpCob";

		crTmp = db.rawQuery(cQuery, null);

		Lista_pencobro.clear();

		int[] intArray = new int[100];
		piSize = 0;

		if (crTmp.moveToFirst()) {
			do {
				oTmpCob = new TmpCob(
						crTmp.getInt(0), crTmp.getString(1), crTmp.getInt(2),
						crTmp.getString(3), crTmp.getInt(4), crTmp.getInt(5),
						crTmp.getFloat(6), crTmp.getInt(7), crTmp.getFloat(8),
						crTmp.getFloat(9), crTmp.getFloat(10),
						crTmp.getString(11), crTmp.getString(12),
						crTmp.getString(13), crTmp.getString(14),
						crTmp.getFloat(15), crTmp.getString(16),
						crTmp.getString(17), crTmp.getFloat(18),
						crTmp.getString(19), crTmp.getInt(20),
						crTmp.getInt(21), crTmp.getFloat(22),
						crTmp.getFloat(23), crTmp.getFloat(24),
						crTmp.getFloat(25), crTmp.getFloat(26),
						crTmp.getFloat(27), crTmp.getFloat(28),
						crTmp.getString(29), crTmp.getString(30),
						crTmp.getInt(31), crTmp.getInt(32));

				if (crTmp.getString(14).trim().equals("1")) {
					if (crTmp.getFloat(8) == 0 && piSize < 100) {
						intArray[piSize] = 1;
					}
				}
				Lista_pencobro.add(oTmpCob);
				this.piSize++;
			} while (crTmp.moveToNext());
		}
		crTmp.close();

		itemSelection = new boolean[this.piSize];

		for (int i = 0; i < intArray.length; i++) {

			if (intArray[i] == 1) {
				itemSelection[i] = true;
			}
		}

		adapter = new TmpCobroAdapter(this, Lista_pencobro);

		lvPenCob.setAdapter(adapter);

	}

	/**
	 * Applies the line dialog's answer to one TmpCob row. Only cRes "YES" changes anything, and
	 * arChecks is always cleared at the end. The new pending amount is old pending plus old
	 * collected minus the new payment: pending 60, collected 40 and a payment of 100 leave 0.
	 */
	private void CierraDialogo(int iInd, String cRes, float dPag, float dEfec,
			String cPagare, String cFecPagare,  float dAppsMovil, 
						float dTarjeta,  float dTalon, float dPagare,  
						float dTransferencia,  float dPicos,
						 float dOtros, String cPagareNUM, String cPagareVto
			) {
		if (cRes.trim().equals("YES")) {
			
			pdAppsMovil = dAppsMovil;
			pdTarjeta = dTarjeta;
			pdTalon = dTalon;
			pdPagare = dPagare;
			pdTransferencia = dTransferencia;
			pdPicos = dPicos;
			pdOtros = dOtros;

			pcPagareNUM = cPagareNUM;
			pcPagareVto = cPagareVto;
			
			cPagareNUM = pcPagareNUM;
			cPagareVto = pcPagareVto;
			
			float dYaPen, dYaCob, dPenNew;

			// With no pagaré amount in the breakdown, any pagarés left over in TmpPagares are
			// dropped.
			if (pdPagare == 0) {

				String cCommand = "DELETE FROM TmpPagares";
				db.execSQL(cCommand);
			}

			// "RecogePagare" means the payment needs a pagaré. The row is rewritten with
			// ReGrabaCHK and, if something was paid, the pagaré screen opens for the part not paid
			// in cash: payment 100 with cash 30 asks for 70.
			if (cPagare.trim().equals("RecogePagare")) {
				oTmpCob = gestorTMPCOB.leeInd(iInd);
				if (oTmpCob == null)
					Aviso("No grabado el cobro");
				else {

					dYaPen = MdShared.Redondea(oTmpCob.getPen(), 2);
					dYaCob = MdShared.Redondea(oTmpCob.getCob(), 2);
					dPenNew = dYaPen + dYaCob - dPag;

					gestorTMPCOB.ReGrabaCHK(iInd, dPenNew, dPag, dEfec, cPagare,
							cFecPagare, 0, dAppsMovil, dTarjeta, dTalon,
							dPagare, dTransferencia, dPicos, dOtros,cPagareNUM,
							cPagareVto,0);

					if (dPag != 0) {
						pdTOTPagare = dPag - dEfec;
						pdTOTPagare = MdShared.Redondea(pdTOTPagare, 2);
						NewPagare(pdTOTPagare, oTmpCob.getFeV());
						plSwUnoSolo = true;

						plModifica = true;
						plCobModifica = true;
					} else {
						plModifica = true;
						plCobModifica = true;

						RellenaList();

					}
				}

			} else {

				oTmpCob = gestorTMPCOB.leeInd(iInd);
				if (oTmpCob == null)
					Aviso("No grabado el cobro");
				else {
					plSwUnoSolo = true;

					// When the breakdown's pagaré amount differs from the TmpPagares total, those
					// pagarés are discarded. When it matches and pagarés exist, they are bound to
					// this document (plSwUnoSolo is set) before the row is rewritten.
					if (dPagare != gestorTMPPAGARES.Acumulado()) {
						gestorTMPPAGARES.Acerado();

					} else if (gestorTMPPAGARES.Hay()) {
						ValidaPagares();
					}

					dYaPen = MdShared.Redondea(oTmpCob.getPen(), 2);
					dYaCob = MdShared.Redondea(oTmpCob.getCob(), 2);
					dPenNew = dYaPen + dYaCob - dPag;

					gestorTMPCOB.ReGrabaCHK2(iInd, dPenNew, dPag, dEfec, cPagare,
							cFecPagare, 0, dAppsMovil, dTarjeta, dTalon,
							dPagare, dTransferencia, dPicos, dOtros,cPagareNUM,
							cPagareVto,0);

					plModifica = true;
					plCobModifica = true;

					RellenaList();
				}
			}

		}

		arChecks.clear();
	}

	/**
	 * Copies one TmpCob row, plus the general cash limit, the agent's VAR string, the pagaré
	 * permission, the client and the licence, into the public fields of a new PendCobroDialog and
	 * shows it. Results come back through myListener.
	 */
	private void DialogoLIN(int iInd, String cDoc, int iEje, String cSer,
			int iCen, int iTer, float dNum, int iVto, float dPen, float dCob,
			float dEfe, String cDos, String cFec, String cFeV, String fcM,
			float dTotDoc, String cPagare, String cPagVto, float dPag,
			String cTip, int iApunte, 
			float dAppsMovil,  float dTarjeta,  float dTalon,  float dPagare, 
		float dTransferencia,  float dPicos,  float dOtros,  String cPagareNum,  String cPagareVto
			) {

		PendCobroDialog cdd = new PendCobroDialog(this, myListener);
		cdd.piInd = iInd;
		cdd.pcDocu = cDoc;
		cdd.piEje = iEje;
		cdd.pcSer = cSer;
		cdd.piCen = iCen;
		cdd.piTer = iTer;
		cdd.pdNum = iVto;
		cdd.pdPen = MdShared.Redondea(dPen, 2);
		cdd.pdCob = (dCob);
		cdd.pdEfe = (dEfe);
		cdd.pcFec = cFec;
		cdd.pcFev = cFeV;

		cdd.pcPagare = cPagare;
		cdd.pcFecVto = cPagVto;
		cdd.pdTotDoc = dTotDoc;
		cdd.piApunte = iApunte;
		cdd.dGenMaxEfe = oGeneral.getMaxEfe();


		cdd.cAgeVAR = oAgente.getVAR();
		cdd.plUsuPagares = plUsuPagares;

		cdd.pdAppsMovil = dAppsMovil;
		cdd.pdTarjeta = dTarjeta;
		cdd.pdTalon = dTalon;
		cdd.pdPagare = dPagare;
		cdd.pdTransferencia = dTransferencia;
		cdd.pdPicos = dPicos;
		cdd.pdOtros = dOtros;
		cdd.pcPagareNUM = cPagareNum;
		cdd.pcPagareVto = cPagareVto;

		cdd.pcCliente = oCliente.getCodigo();
		cdd.piDeCli = oCliente.getDE();
		cdd.pcShLicencia = pcShLicencia;

		// The dialog can only be closed with its own buttons, so finDialogo always runs and
		// plSiDialogo is raised again.
		cdd.setCanceledOnTouchOutside(false);
		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		cdd.show();

	}
	
	/**
	 * Each helper wraps the same db, so AbrirBD must have run first; everything later uses these
	 * instances.
	 */
	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorTMPCOB = new GestorTmpCob(db);
		gestorTMPPAGCOB = new GestorTmpPagCob(db);
		gestorTMPPAGARES = new GestorTmpPagares(db);
		gestorPAGARES = new GestorPagares(db);
		gestorCOBROS = new GestorCobros(db);
		gestorORDRUT = new GestorOrdRutas(db);
		gestorCLI = new GestorCliente(db);
		gestorAUDI = new GestorAuditoria(db);
		gestorAUDIGPS = new GestorAuditoriaGPS(db);
	}

	// Métodos para cargar datos en Objetos
	private boolean CargaGenerales() {
		boolean lRes = false;
		try {
			oGeneral = gestorGEN.leeGeneral();

			if (oGeneral != null) {
				lRes = true;

				// Daily visit mode is on only when character 2 of the general Fun string is "1"
				// and the client selection mode is "3". It switches GrabaNextVisita and
				// MarcaVisita to their day-of-week variants.
				if (oGeneral.getFun().substring(2, 3).trim().equals("1")) {

					if (oGeneral.getSelCli().trim().equals("3")) {
						plVisDiaria = true;
					}
				}

			}

		} catch (Exception e) {
			lRes = false;
		}
		return lRes;
	}

	private boolean CargaCliente() {
		boolean lRes = true;
		try {
		
			// The DE is passed as plain decimal text here, while other queries in this file pad it
			// to three digits.
			oCliente = gestorCLI.leeCliente(pcCodCli,
					String.format(Locale.getDefault(),"%d", piDE));
			if (oCliente == null) {
				lRes = false;
			}
		} catch (Exception e) {
			lRes = false;
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lRes;
	}

	private boolean CargaAgente() {
		boolean lRes = true;
		try {
		
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente == null) {
				lRes = false;
			}
		} catch (Exception e) {
			lRes = false;
		}
		return lRes;
	}

	/**
	 * Opens, or reopens, the writable database. Failure shows the exception text and returns
	 * false; LoadFrm treats that as a missing database.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();

			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
	}

	/**
	 * Returns the Volver code to the caller and closes the screen, whatever the caller asked for.
	 */
	private void Salida() {
		setResult(Volver);

		finish();

	}

	/**
	 * Shows a Yes/No dialog and, when lYesNo is true, blocks the caller until it is answered. It
	 * runs a nested Looper.loop(); each button posts a message whose handler throws
	 * RuntimeException, and the catch below ends the nested loop. That is how callers such as
	 * Grabar and Imprimir can read plResul on the next line.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2,
			boolean lYesNo) {

		// Comenzamos definiendo el Handler
		// sobrecargando el método handlemessage
		if (lYesNo) {
			// The handler is created on the current thread's looper, so the throw happens inside
			// the nested loop started below and unwinds to its catch.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {

					throw new RuntimeException();
				}
			});
		}

		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtYN = (LinearLayout) customDialog
				.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog
				.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);

		lybtYN.setVisibility(View.VISIBLE);
		lybtAcep.setVisibility(View.GONE);

		final Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// "No" stores a negative answer in plResul. With pending changes it also clears
				// plCancelar, so a later Yes in another dialog does not close the screen.
				if (!plCobModifica) {
					plResul = false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				} else {
					plCancelar = false;
					plResul = false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			}
		});

		final Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// While both flags are set, Yes leaves the screen directly from inside the nested
				// loop, without posting the message that would end it.
				if (plCobModifica && plCancelar)
					Salida();
				else {
					plResul = true;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			}
		});

		customDialog.show();
		if (lYesNo) {
			try {
				Looper.loop();
			} catch (RuntimeException e2) {
			}
		}
	}

	/**
	 * Non-blocking alert whose title shows the licence from preferences. Its button also raises
	 * plSiDialogo, which lets list clicks open dialogs again after a refusal.
	 */
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Ejemplo-" + pcShLicencia + ")");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				plSiDialogo = true;
				dialog.cancel();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return;

	}

	/**
	 * Despite its name it returns the number of rows the query yields, not a column value. It
	 * returns -1 if stepping through the cursor throws.
	 */
	public int ExecuteScalar(String cQuery) {
		return ExecuteScalar(cQuery, null);
	}

	private int ExecuteScalar(String cQuery, String[] aArgs) {

		int iNum = 0;

		Cursor cursor = db.rawQuery(cQuery, aArgs);

		try {
			if (cursor.moveToFirst()) {
				do {
					iNum++;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			iNum = -1;
			cursor.close();
		}

		return iNum;
	}

	/**
	 * Commas become dots before Integer.parseInt, which accepts neither, so any text that is not a
	 * plain integer (for example "1,5") returns 0.
	 */
	private int StringToInteger(String cValor) {
		int iRes;

		try {
			cValor = cValor.trim();
			cValor = cValor.replace(",", ".");
			iRes = Integer.parseInt(cValor);

		} catch (NumberFormatException e) {

			iRes = 0;
		}
		return iRes;
	}

	/**
	 * Only the itemSelection flags are kept across recreation; the TmpCob table in the database
	 * holds the working data itself.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putBooleanArray("Chequeados", itemSelection);

		super.onSaveInstanceState(outState);

	}

	// recuperamos el array booleano

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		itemSelection = savedInstanceState.getBooleanArray("Chequeados");

	}

	/**
	 * Asks for confirmation (modal), refuses to mix document types, then saves. If the breakdowns
	 * fail to add up it opens the warning screen and saves nothing. Otherwise it reloads, advances
	 * the route, marks the visit, then prints or closes, and finally clears the Divilo flag.
	 */
	private void Grabar() {

		DialogoAviso("Recogida cobros anteriores", "",
				"¿Confirma grabar cobros recogidos?", true);
		
		if (plResul) {

			if (SiMultiCob()) {
				Aviso("Tipos documento deben ser iguales");
			}
			else{
				GrabaFinal();
				// The thread.sleep pause runs on the calling thread, so the screen does not
				// respond for one second.
				Retardo(1000);
				if (plError)
				{
					Intent i = new Intent(this, FrmMensaje.class);
					i.putExtra("titulo", "AVISO");
					i.putExtra("tv1", "El desglose de pagos no concuerda con el total de los documentos.");
					i.putExtra("tv2", "");
					i.putExtra("tv3", "");
					i.putExtra("Ventana", "FrmPendCobro");
					startActivityForResult(i, piResulMensaje);
					
				}
				else 
				{
				plCobModifica = false;
				CargaPen();

				GrabaNextVisita();
				MarcaVisita();
				Retardo(1000);

				// Printing is offered only when the print button is showing. The receipt screen is
				// started without closing this one; otherwise Salida ends the activity.
				if (pdTotCob != 0
						&& oAgente.getIMP().substring(2, 3).equals("1")
						&& btnPrint.getVisibility() == View.VISIBLE) {
					Imprimir();
				} else
					Salida();
					
				GrabaParamDivilo();
				}
			}
		}

	}

	/**
	 * Sleeps on the calling thread; an interruption is swallowed and simply ends the wait early.
	 */
	public void Retardo(int milisegundos) {
		try {
			Thread.sleep(milisegundos);
		} catch (Exception e) {
		}
	}

	/**
	 * Looks up the fcPcoRes text of the receivable matching this row's key (without instalment).
	 * The adapter shows it instead of the document number when it is not empty. If several rows
	 * match, the last one wins.
	 */
	private String penCobroRes(TmpCob oTmpCob) {
		String cQuery;
		String cRes = "";
		String cQDE = "";
		Cursor rdr1;

		cQuery = "SELECT pCob.fcPcoRes FROM Pcob WHERE Pcob.fcPcoCod = ? "
				+ cQDE
				+ " AND Pcob.fiPcoEje = " + oTmpCob.getEje()
				+ " AND Pcob.fcPcoSer = ?"
				+ "  AND Pcob.fiPcoCen = " + oTmpCob.getCen()
				+ " AND Pcob.fiPcoTer = " + oTmpCob.getTer()
				+ " AND Pcob.fdPcoNum = " + oTmpCob.getNum();

		rdr1 = db.rawQuery(cQuery, new String[] { pcCodCli, oTmpCob.getSer() });

		if (rdr1.moveToFirst()) {
			do {
				cRes = rdr1.getString(0);

			} while (rdr1.moveToNext());
		}
		rdr1.close();
		return cRes;

	}

	/**
	 * True when collected rows (fdCob not 0) include more than one of the types N, A and F. Each
	 * type counts once however many rows have it, so two invoices alone are allowed, but an
	 * invoice plus a delivery note is not.
	 */
	private boolean SiMultiCob() {
		boolean llRes = false;
		int liNumNE = 0, liNumALB = 0, liNumFAC = 0;

		String cQuery = "SELECT fdCob, fcTmpTip, fdCob  FROM TmpCob ORDER BY fcM";
		Cursor rdr;
		rdr = db.rawQuery(cQuery, null);

		try {
			if (rdr.moveToFirst()) {

				do {

					if (rdr.getFloat(0) != 0) { // Nos evitamos no cobrados
						if (rdr.getString(1).trim().equals("N"))
							liNumNE = 1;
						if (rdr.getString(1).trim().equals("A"))
							liNumALB = 1;
						if (rdr.getString(1).trim().equals("F"))
							liNumFAC = 1;

					}

				} while (rdr.moveToNext());
			}
			rdr.close();
		} catch (Exception e) {
			rdr.close();
		}

		if (liNumNE + liNumALB + liNumFAC > 1)
			llRes = true;

		return llRes;
	}

	/**
	 * Two passes over TmpCob. The first only checks that every breakdown adds up and sets plError;
	 * the second runs only if nothing failed. It replaces the Cobros rows of each marked document,
	 * and writes one audit row for the last modified document and one for the last new document.
	 */
	private void GrabaFinal() {
		String cQuery, cComMod = "",   cComNew = "";
		String  cDoc, cSer, cPagare, cVtoPag, cFec, cHora, cTip;
		int iEje, iCen, iTer, iVto, iYaApunte, iCobApunte, iNewApunte = 0,
		iMultiple, iNuevoID;
		float dNum, dPen, dCob, dEfe, dTOT;
		boolean plMod = false, plGrabados = false;
		float dImpPag, dAntesCob = 0, dNewCob = 0;
		int iDevo;
		Cursor rdr2;

		float dAppsMovil = 0, dTarjeta = 0, dTalon = 0, dPagare = 0, dTransferencia = 0,
				dPicos = 0, dOtros = 0;
		String cPagareNUM = "";
		String cPagareVto = "";

		// Base for new Cobros apunte numbers; each temporary apunte is shifted by it so it does
		// not collide with apuntes already in Cobros.
		iCobApunte = gestorCOBROS.sigApunteID();
		plError = false;

		cQuery = "SELECT * FROM TmpCob ORDER BY fcM";

		Cursor rdr = db.rawQuery(cQuery, null);

		try {
			if (rdr.moveToFirst()) {

				do {

					// Rows without an apunte (or with a pagaré amount) and outside any group: if
					// cash differs from collected, collected must equal cash plus the seven
					// breakdown amounts rounded to 2 decimals. For example collected 100 = cash 40
					// + card 60 passes.
					if ((rdr.getInt(21) == 0 || rdr.getInt(25) != 0)
							&& rdr.getInt(31) == 0) {

						// Mismo importe total con desglose
						if (rdr.getFloat(10) != rdr.getFloat(9))
							if (rdr.getFloat(9) != MdShared.Redondea(
									rdr.getFloat(10) + rdr.getFloat(22)
											+ rdr.getFloat(23)
											+ rdr.getFloat(24)
											+ rdr.getFloat(25)
											+ rdr.getFloat(26)
											+ rdr.getFloat(27)
											+ rdr.getFloat(28), 2))
								plError = true;
					} else if (rdr.getInt(31) != 0) {

						// Grouped rows: the total collected across the whole group must equal this
						// row's cash plus its breakdown, because a grouped breakdown is stored on
						// every member.
						if (obtenerPagado(rdr.getInt(31), true) != MdShared.Redondea(rdr
								.getFloat(10) + rdr.getFloat(22)
								+ rdr.getFloat(23) + rdr.getFloat(24)
								+ rdr.getFloat(25) + rdr.getFloat(26)
								+ rdr.getFloat(27) + rdr.getFloat(28), 2))

							plError = true;
					} else {

						// Rows bound to a pagaré apunte: the collected total of all rows with that
						// apunte must equal the sum of the pagaré lines in TmpPagCob for it.
						if (rdr.getInt(21) != 0) {
							if (obtenerPagado(rdr.getInt(21), false) != obtenerPagadoPagares(rdr
											.getInt(21)))
								plError = true;
						}
					}

				} while (rdr.moveToNext());
			}

			rdr.close();
		} catch (Exception e) {
			rdr.close();
		}

		cQuery = "SELECT * FROM TmpCob ORDER BY fcM";
		rdr = db.rawQuery(cQuery, null);

		if (!plError) { 
			try {
				if (rdr.moveToFirst()) {

					do {

						// Only rows whose column 14 is "1", or whose column 32 is 1, are written
						// back; every other row keeps whatever Cobros already holds.
						if (rdr.getString(14).trim().equals("1")
								|| rdr.getInt(32) == 1) { 
							dPen = rdr.getFloat(8);
							dCob = rdr.getFloat(9);
							dEfe = rdr.getFloat(10);
							dTOT = rdr.getFloat(11);

							dPen = MdShared.Redondea(dPen, 2);
							dCob = MdShared.Redondea(dCob, 2);

							dEfe = (dEfe);
							dEfe = MdShared.Redondea(dEfe, 2);

							dTOT = MdShared.Redondea(dTOT, 2);

							cDoc = rdr.getString(1);
							iEje = rdr.getInt(2);
							cSer = rdr.getString(3);
							iCen = rdr.getInt(4);
							iTer = rdr.getInt(5);
							dNum = rdr.getFloat(6);
							iVto = rdr.getInt(7);

							String cDos = rdr.getString(11);
							String cFecVto = rdr.getString(13);
							cPagare = "";
							cVtoPag = "";
							dImpPag = rdr.getFloat(18);
							cTip = rdr.getString(19);
							iDevo = rdr.getInt(20);
							iYaApunte = rdr.getInt(21);
							dAppsMovil = rdr.getFloat(22);
							dTarjeta = rdr.getFloat(23);
							dTalon = rdr.getFloat(24);
							dPagare = rdr.getFloat(25);
							dTransferencia = rdr.getFloat(26);
							dPicos = rdr.getFloat(27);
							dOtros = rdr.getFloat(28);
							cPagareNUM = rdr.getString(29);
							cPagareVto = rdr.getString(30);
							iMultiple = rdr.getInt(31);
							cQuery = "SELECT * FROM Cobros WHERE fcCobCod = ?"
									+ " AND Cobros.fiCobEje = "
									+ String.format(Locale.getDefault(),
											"%04d", iEje)
									+ " AND Cobros.fcCobSer = ?"
									+ " AND Cobros.fiCobCen = "
									+ String.format(Locale.getDefault(), "%d",
											iCen)
									+ " AND Cobros.fiCobTer = "
									+ String.format(Locale.getDefault(),
											"%02d", iTer)
									+ " AND Cobros.fdCobNum = "
									+ String.format(Locale.getDefault(),
											"%f", dNum).replace(",", ".")
									+ " AND Cobros.fiCobVto = "
									+ String.format(Locale.getDefault(),
											"%02d", iVto)
									+ " AND Cobros.fcCobDocum = ?"
									+ " AND Cobros.fiCobNumDevo = "
									+ String.format(Locale.getDefault(), "%d",
											iDevo);

							// An existing collection for this document is replaced rather than
							// added to. Its pagarés are deleted by apunte, every Cobros row using
							// that apunte has it reset to 0, and then the document's Cobros rows
							// are deleted.
							if (ExecuteScalar(cQuery, new String[] { pcCodCli, cSer, cDoc }) > 0) {

								cQuery = "SELECT fiCobApunte FROM Cobros WHERE fcCobCod = ?"
										+ " AND Cobros.fiCobEje = "
										+ String.format(
												Locale.getDefault(), "%04d",
												iEje)
										+ " AND Cobros.fcCobSer = ?"
										+ " AND Cobros.fiCobCen = "
										+ String.format(Locale.getDefault(), "%d", iCen)
										+ " AND Cobros.fiCobTer = "
										+ String.format( Locale.getDefault(),  "%02d", iTer)
										+ " AND Cobros.fdCobNum = "
										+ String.format( Locale.getDefault(), "%f", dNum).replace(",", ".")
										+ " AND Cobros.fiCobVto = "
										+ String.format(Locale.getDefault(), "%02d", iVto)
										+ " AND Cobros.fcCobDocum = ? "
										+ "AND Cobros.fiCobNumDevo = " + String.format(Locale.getDefault(), "%d", iDevo);

								int iBorrApunte;

								rdr2 = db.rawQuery(cQuery, new String[] { pcCodCli, cSer, cDoc });

								if (rdr2.moveToFirst()) {
									do {

										iBorrApunte = rdr2.getInt(0);

										if (iBorrApunte != 0) {
											String cComm = "DELETE FROM Pagares WHERE Pagares.fiPGApunte = "
													+ iBorrApunte;
											db.execSQL(cComm);

											String cComm1 = "UPDATE Cobros SET fiCobApunte = 0 "
													+ "WHERE fiCobApunte = "
													+ iBorrApunte;

											db.execSQL(cComm1);
										}

									} while (rdr2.moveToNext());

								}
								rdr2.close();

								plMod = true;
								cComMod = cDoc;
								dAntesCob = dCob;

								cQuery = "DELETE FROM Cobros WHERE fcCobCod = ?"
										+ " AND Cobros.fiCobEje = "
										+ String.format(Locale.getDefault(),
												"%04d", iEje)
										+ " AND Cobros.fcCobSer = ?"
										+ " AND Cobros.fiCobCen = "
										+ String.format(Locale.getDefault(), "%d", iCen)
										+ " AND Cobros.fiCobTer = "
										+ String.format( Locale.getDefault(), "%02d", iTer)
										+ " AND Cobros.fdCobNum = "
										+ String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
										+ " AND Cobros.fiCobVto = "
										+ String.format(Locale.getDefault(),"%02d", iVto)
										+ " AND Cobros.fcCobDocum = ? "
										+ "AND Cobros.fiCobNumDevo = " + String.format(Locale.getDefault(), "%d", iDevo);
								db.execSQL(cQuery, new Object[] { pcCodCli, cSer, cDoc });

							}

							// Grabamos casi todo desde el principio
							if (dCob != 0) {

								cHora = getHoraActual();
								cFec = getFechaActual();
								iNewApunte = 0;
								// Si ya hay desglose, su num padre es iYaApunte
								if (iYaApunte != 0) {
									// Temporary apunte numbers are moved into the Cobros
									// numbering: with next apunte 10 and temporary apunte 2 the
									// new apunte is 12.
									iNewApunte = iCobApunte + iYaApunte;
								}
								dNewCob = dCob;
								cComNew = cDoc;

								iNuevoID = gestorCOBROS.siguienteID();
								cQuery = "INSERT INTO Cobros(fiCob_Ind, fcCobCod, fiCobEje, fcCobSer, fiCobCen, "
										+ "fiCobTer, fdCobNum, fiCobVto, fcCobDocum, fcCobDos, fiCobAgente, "
										+ "fcCobFea, fdCobCobrado, fdCobEfectivo, fcCobFeV, fcCobHora, "
										+ "fdCobTotal, fcCobPagare, fcCobPagVto, fdCobImpPag, fcCobTip, "
										+ "fiCobNumDevo, fiCobApunte,"
										+ "fdCobAppsMovil , fdCobTarjeta ,fdCobTalon , fdCobPagare , "
										+ "fdCobTransferencia , fdCobPicos ,fdCobOtros ,"
										+ "fcCobPagareNum , fcCobPagareVto,fiCobMultiple ) VALUES ("
										+ String.format(Locale.getDefault(), "%d", iNuevoID)
										+ ",?,"
										+ String.format(Locale.getDefault(), "%04d", iEje)
										+ ",?,"
										+ String.format(Locale.getDefault(), "%d", iCen)
										+ ","
										+ String.format(Locale.getDefault(), "%02d", iTer)
										+ ","
										+ String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
										+ ","
										+ String.format(Locale.getDefault(), "%02d", iVto)
										+ ",?,?,"
										+ String.format(Locale.getDefault(), "%d", oGeneral.getAge())
										+ ",?,"
										+ String.format(Locale.getDefault(), "%.2f", dCob).replace(",", ".") + "," + String.format(Locale.getDefault(), "%.2f", dEfe).replace(",", ".") + ","
										+ "?," + "?," + String.format(Locale.getDefault(), "%.2f", dCob).replace(",", ".")
										+ "," + "?," + "?,"
										+ String.format(Locale.getDefault(), "%.2f", dImpPag).replace(",", ".")
										+ "," + "?,"
										+ String.format(Locale.getDefault(), "%d", iDevo) + ","
										+ String.format(Locale.getDefault(), "%d", iNewApunte) + ",";
								// The breakdown amounts are joined with Java's float toString,
								// which always writes a dot as decimal separator. The pagaré text
								// fields bound above are empty strings, because cPagare and
								// cVtoPag are cleared for every row.
								cQuery += dAppsMovil + "," + dTarjeta
										+ "," + dTalon + "," + dPagare + ","
										+ dTransferencia + "," + dPicos + ","
										+ dOtros + "," + "?,"
										+ "?," + iMultiple + ")";

								db.execSQL(cQuery, new Object[] { pcCodCli, cSer,
										cDoc, cDos, cFec, cFecVto, cHora, cPagare,
										cVtoPag, cTip, cPagareNUM, cPagareVto });

								// The pagarés held in TmpPagCob under the temporary apunte are
								// written as Pagares under the new number, and the temporary lines
								// are deleted.
								if (iYaApunte != 0) {
									gestorPAGARES.GrabaPagares(iYaApunte,
											iNewApunte);
									gestorTMPPAGCOB.BorraApunte(iYaApunte);
								}
								plGrabados = true;

								plCobModifica = false;
							}

						}

					} while (rdr.moveToNext());
				}
				rdr.close();
			} catch (Exception e) {
				rdr.close();
			}
		} else {

			plError = true;
			rdr.close();
		}

		// The working table is rebuilt from the Cobros just written, so the screen shows the saved
		// state even when the caller stops here.
		CargaPen();

		ServGPS = null;
		if (plshServicioGPS == true)
			ServGPS = new ServicioGPS(this);

		// Audit code 995 records a modification (previous amount) and 996 a new collection. Both
		// use the last document handled of each kind, with coordinates only when the GPS setting
		// is on and a location can be read.
		if (ServGPS == null || !ServGPS.canGetLocation()) {

			if (plMod == true) {
				gestorAUDI.Graba(995, oCliente.getCodigo(),
						oCliente.getDE(), 0, 0, "", "", 0, 0,
						0, oAgente.getCodigo(), dAntesCob,
						cComMod);
			}
			if (plGrabados) {

				gestorAUDI.Graba(996, oCliente.getCodigo(),
						oCliente.getDE(), 0, 0, "", "", 0, 0,
						0, oAgente.getCodigo(), dNewCob,
						cComNew);
			}
		} else {

			if (plMod == true) {
				gestorAUDIGPS.Graba(995, oCliente.getCodigo(),
						oCliente.getDE(), 0, 0, "", "", 0, 0,
						0, oAgente.getCodigo(), dAntesCob,
						cComMod, ServGPS.getLatitude(),
						ServGPS.getLongitude());
			}
			if (plGrabados) {
				gestorAUDIGPS.Graba(996, oCliente.getCodigo(),
						oCliente.getDE(), 0, 0, "", "", 0, 0,
						0, oAgente.getCodigo(), dNewCob,
						cComNew, ServGPS.getLatitude(),
						ServGPS.getLongitude());
			}
		}

		if (ServGPS != null)
			ServGPS.stopUsingGPS();

	}

	/**
	 * Adds up column 4 of the TmpPagCob lines for one apunte and rounds the total to 2 decimals;
	 * an apunte with no lines gives 0.
	 */
	private float obtenerPagadoPagares(int iApunte) {
		float dCobrado = 0;
		Cursor rdr;

		String cQuery = "SELECT * FROM TmpPagCob where fiTPCApunte = "+ iApunte;		
		rdr = db.rawQuery(cQuery, null); 
		 
		try {
			if (rdr.moveToFirst()) {
  				do {
  					dCobrado =dCobrado + rdr.getFloat(4);
				} while (rdr.moveToNext());
			}
			rdr.close();
		} catch (Exception e) {
			rdr.close();
		}
		dCobrado = MdShared.Redondea(dCobrado, 2);
		return dCobrado;
	}

	/**
	 * Adds up collected (column 9) over the TmpCob rows of one group (lMulti true) or of one
	 * pagaré apunte (lMulti false), rounded to 2 decimals.
	 */
	private float obtenerPagado(int iDato, boolean lMulti) {
		float dCobrado = 0;
		Cursor rdr;
		String cQuery;
		if (lMulti)
			cQuery = "SELECT * FROM TmpCob WHERE fiTmpMultiple = " + iDato
					+ " ORDER BY fiTmpMultiple ";
		else
			cQuery = "SELECT * FROM TmpCob WHERE fiApunte = " + iDato
					+ " ORDER BY fiTmpMultiple ";
		rdr = db.rawQuery(cQuery, null);

		try {
			if (rdr.moveToFirst()) {
				do {
					dCobrado = dCobrado + rdr.getFloat(9);
				} while (rdr.moveToNext());
			}
			rdr.close();
		} catch (Exception e) {
			rdr.close();
		}
		dCobrado = MdShared.Redondea(dCobrado, 2);
		return dCobrado;
	}

	/**
	 * Adds up the amount paid over the marked rows: the cash of each row where cash equals
	 * collected, and the first breakdown total found while the sum is still 0, plus every
	 * TmpPagCob line. The result is not rounded.
	 */
	private float comprobarTotales() {
		float dTotalPagado = 0;
		Cursor rdr;

		gestorCOBROS.sigApunteID();
		String cQuery = "SELECT * FROM TmpCob ORDER BY fcM";

		rdr = db.rawQuery(cQuery, null);

		try {
			if (rdr.moveToFirst()) {

				do {
					if (rdr.getString(14).trim().equals("1")
							|| rdr.getInt(32) == 1) { 
						float dPen = rdr.getFloat(8);
						float dCob = rdr.getFloat(9);
						float dEfe = rdr.getFloat(10);
						float dTOT = rdr.getFloat(11);

						dPen = MdShared.Redondea(dPen, 2);
						dCob = MdShared.Redondea(dCob, 2);
						dEfe = (dEfe);
						dEfe = MdShared.Redondea(dEfe, 2);

						dTOT = MdShared.Redondea(dTOT, 2);

						String cDoc = rdr.getString(1);
						int iEje = rdr.getInt(2);
						String cSer = rdr.getString(3);
						int iCen = rdr.getInt(4);
						int iTer = rdr.getInt(5);
						float dNum = rdr.getFloat(6);
						int iVto = rdr.getInt(7);

						String cDos = rdr.getString(11);
						String cFecVto = rdr.getString(13);
						float dImpPag = rdr.getFloat(18);
						String cTip = rdr.getString(19);
						int iDevo = rdr.getInt(20);
						int iYaApunte = rdr.getInt(21);
						float dAppsMovil = rdr.getFloat(22);
						float dTarjeta = rdr.getFloat(23);
						float dTalon = rdr.getFloat(24);
						float dPagare = rdr.getFloat(25);
						float dTransferencia = rdr.getFloat(26);
						float dPicos = rdr.getFloat(27);
						float dOtros = rdr.getFloat(28);
						String cPagareNUM = rdr.getString(29);
						String cPagareVto = rdr.getString(30);
						int iMultiple = rdr.getInt(31);
						if (dEfe == dCob)
							dTotalPagado = dTotalPagado + dEfe;
						else {
							if (dTotalPagado == 0)
								dTotalPagado = dTotalPagado + dAppsMovil
										+ dTarjeta + dTalon + dPagare
										+ dTransferencia + dPicos + dOtros
										+ dEfe;

						}

					}

				} while (rdr.moveToNext());
			}

			rdr.close();
		} catch (Exception e) {
			rdr.close();
		}

		cQuery = "SELECT * FROM TmpPagCob";
		rdr = db.rawQuery(cQuery, null);

		try {
			if (rdr.moveToFirst()) {
				do {
					float dCob = MdShared.Redondea(rdr.getFloat(4), 2);
					dTotalPagado = dTotalPagado + dCob;
				} while (rdr.moveToNext());
			}
			rdr.close();
		} catch (Exception e) {
			rdr.close();
		}
		return dTotalPagado;
	}

	/**
	 * Moves the general settings' "next client" pointer along the route order, only for client
	 * selection modes "2" and "3". Only ORDRUT rows whose fcOrdSwVis starts with "000" are
	 * considered. The row after the current position becomes next; if the current position is last
	 * or not found, it wraps to the first row.
	 */
	private void GrabaNextVisita() {

		// Marcamos el siguiente cliente a visitar

		int iPriRu, iPriOr;
		iPriRu = 0;
		iPriOr = 0;
		boolean lEncontrado = false;
		boolean lYa = false;
		boolean lTocaba = false;

		int iNum, iNextRu, iNextOr, iRuta, iOrden, iDiaSem, iNextInd, iInd;
		iNum = 0;
		iNextRu = 0;
		iNextOr = 0;
		iNextInd = 0;

		try {
			if ((pcCliEnvio.trim().equals("2") || pcCliEnvio.trim()
					.equals("3"))
					&& plVisDiaria == false) {
				iRuta = oGeneral.getPosRuta();
				iOrden = oGeneral.getPosOrden();

				String cQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden ,ORDRUT.fcOrdCli, "
						+ "ORDRUT.fiOrdDE, ORDRUT.fcOrdSwVis "
						+ "FROM ORDRUT WHERE substr(ORDRUT.fcOrdSwVis, 1,3) ='000'";

				Cursor rdr1 = db.rawQuery(cQuery, null);

				iNum = 0;
				lYa = false;
				if (rdr1.moveToFirst()) {
					do {

						iNum = iNum + 1;
						if (iNum == 1) {
							iPriRu = rdr1.getInt(0);
							iPriOr = rdr1.getInt(1);

						}
						if (lEncontrado) {
							if (!lYa) {
								iNextRu = rdr1.getInt(0);
								iNextOr = rdr1.getInt(1);
								lYa = true;
							}

						}

						// Miramos si es o estaba
						if (rdr1.getInt(0) == iRuta && rdr1.getInt(1) == iOrden)
							lEncontrado = true;

					} while (rdr1.moveToNext());
				}
				rdr1.close();

				// Covers both the current position missing from the list and the current position
				// being the last row; either way the route starts again at its first client.
				if (!lEncontrado || lEncontrado && !lYa) {
					iNextRu = iPriRu;
					iNextOr = iPriOr;
				}

				gestorGEN.GrabaNextVisita("0", "0", "0", iNextRu, iNextOr);

			}
			// Daily variant: only rows for today's weekday, sorted by weekday, shift and index,
			// taking active clients only. The pointer moves past the current row only when that
			// row's client is this client; otherwise it stays where it was.
			if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
				iRuta = oGeneral.getPosRuta();
				iOrden = oGeneral.getPosOrden();
				iDiaSem = oGeneral.getPosDia();
				iInd = oGeneral.getPosInd();

				String cQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden ,ORDRUT.fcOrdCli, "
						+ "ORDRUT.fiOrdDE,ORDRUT.fcOrdTurno, "
						+ "ORDRUT.fiOrd_Ind, ORDRUT.fcOrdSwVis, ORDRUT.fcOrdFreq "
						+ "FROM ORDRUT "
						+ "WHERE ORDRUT.fcOrdDiaSem = '"
						+ String.format( Locale.getDefault(),"%d", iDiaSem)
						+ "' AND substr(ORDRUT.fcOrdSwVis, 1,3) ='000' "
						+ "ORDER BY ORDRUT.fcOrdDiaSem, "
						+ "ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";

				Cursor rdr1 = db.rawQuery(cQuery, null);

				if (rdr1.moveToFirst()) {
					boolean lOk;

					do {

						lOk = true;

						// When character 8 of the general Varios string is "1", characters 9 and
						// 10 set to "0" skip rows with frequency "QP" and "QI".
						if (oGeneral.getVarios().substring(8, 9).trim()
								.equals("1")) {
							if (oGeneral.getVarios().substring(9, 10).trim()
									.equals("0")
									&& rdr1.getString(7).trim().equals("QP"))
								lOk = false;
							if (oGeneral.getVarios().substring(10, 11).trim()
									.equals("0")
									&& rdr1.getString(7).trim().equals("QI"))
								lOk = false;
						}
						if (lOk)
							lOk = CliActivos(rdr1.getString(2),
									rdr1.getInt(3));

						if (lOk) {

							iNum = iNum + 1;
							if (iNum == 1) {
								iPriRu = rdr1.getInt(0);
								iPriOr = rdr1.getInt(1);
							}

							if (lEncontrado) {
								if (!lYa) {
									if (lTocaba) {
										iNextRu = rdr1.getInt(0);
										iNextOr = rdr1.getInt(1);
										iNextInd = rdr1.getInt(5);
									} else {
										iNextRu = oGeneral.getPosRuta();
										iNextOr = oGeneral.getPosOrden();
										iNextInd = oGeneral.getPosInd();
									}

									lYa = true;
								}

							}

							// Miramos si es o estaba
							if (rdr1.getInt(0) == iRuta
									&& rdr1.getInt(1) == iOrden
									&& rdr1.getInt(5) == iInd) {
								lEncontrado = true;
								if (rdr1.getString(2)
										.trim()
										.equals(oCliente.getCodigo()
												.trim()))
									lTocaba = true;
							}
							// iNum is raised a second time here, so only the first accepted row
							// has iNum 1; it only marks which row is first.
							iNum++;

						}

					} while (rdr1.moveToNext());
				}
				rdr1.close();

				if (!lEncontrado || lEncontrado && !lYa) {
					iNextRu = iPriRu;
					iNextOr = iPriOr;
				}

				gestorGEN.GrabaNextVisitaDiaria("0", "0", "1", iNextRu,
						iNextOr, iDiaSem, iNextInd);

			}
		} catch (Exception e) {
			Aviso("Error NextVisita: " + e.getMessage());
		}
	}

	/**
	 * True when the client and delivery address have fcCliSitu '1'. The DE is padded to three
	 * digits, and the database is reopened if it was closed.
	 */
	private boolean CliActivos(String cCli, int iDE) {
		boolean lRes = false;
		int iNum;

		if (db == null || !db.isOpen()) {
			AbrirBD();
		}
		String cQuery = "SELECT fcCliSitu FROM CLIENTES WHERE fcCliCod = ?"
				+ " AND fiCliDE = "
				+ String.format(Locale.getDefault(), "%03d", iDE)
				+ " AND fcCliSitu = '1'";

		iNum = ExecuteScalar(cQuery, new String[] { cCli });
		if (iNum != 0)
			lRes = true;
		return lRes;
	}

	/**
	 * Any Cobros row for this client counts as a collection. The route-order mark is then written
	 * either plainly or, in daily mode, with the work date, the agent and the weekday.
	 */
	public void MarcaVisita() {

		boolean lCobro = false;
		String cQuery;
		Cursor rdr1;

		try {

			cQuery = "SELECT fdCobCobrado FROM Cobros  WHERE fcCobCod = ?";

			rdr1 = db.rawQuery(cQuery, new String[] { pcCodCli });

			if (rdr1.moveToFirst()) {
				do {
					lCobro = true; 
				} while (rdr1.moveToNext());
			}

			rdr1.close();
  
			if (plVisDiaria == false) {
				gestorORDRUT.MarcaCobro(pcCodCli, piDE, lCobro);
			} else {
 				// Falls back to 1 if DiaSemana throws, though DiaSemana catches its own
 				// ParseException and returns 2.
 				int iDiaSem = 1;

				try {
					iDiaSem = DiaSemana();

				} catch (ParseException e) {
				}

				gestorORDRUT.MarcaCobroDiaria(pcCodCli, piDE, lCobro,
						oGeneral.getFecWork(), oGeneral.getAge(), iDiaSem);

			}

		} catch (Exception e) {

			Aviso(e.getMessage());
		}

	}

	/**
	 * Parses the general work date as dd/MM/yyyy and returns Calendar's weekday, where Sunday is 1
	 * and Saturday is 7. An unparsable date gives 2 (Monday).
	 */
	private int DiaSemana() throws ParseException {

		int numeroDia = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

		try {
			Date date = formatter.parse(oGeneral.getFecWork());

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			numeroDia = cal.get(Calendar.DAY_OF_WEEK);
		} catch (ParseException e) {
			numeroDia = 2;
			e.printStackTrace();
		}

		return numeroDia;
	}

	// Hora actual
	public static String getHoraActual() {
		// Fecha
		Date ahora = new Date();
		// Formateador
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
		// Formatear
		return formateador.format(ahora);
	}

	// Fecha actual
	public static String getFechaActual() {
		// Today's date in dd/MM/yyyy, the format written to fcCobFea; LoadFrm reorders the same
		// pattern into yyyyMMdd when it needs to compare dates.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String cFecha = sdf.format(new Date());
		return cFecha;
	}

	/**
	 * Modal confirmation, then opens the receipt screen with the same client extras this screen
	 * received. It does not wait for that screen or save anything itself.
	 */
	private void Imprimir() {
		DialogoAviso("Impresión recibo de cobro", "", "¿Confirma IMPRESION?",
				true);
		if (plResul) {
			Intent intent = new Intent(this, FrmImpriPendCobro.class);
			Bundle bundle = new Bundle();
			bundle.putString("Cliente", pcCodCli);
			bundle.putInt("DE", piDE);
			bundle.putString("NomF", pcNomF);
			bundle.putString("NomC", pcNomC);
			bundle.putInt("Ruta", piXXRuta);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Opens FrmVPPagare for the amount and due date (empty when several documents are combined).
	 * The result arrives in onActivityResult under code 555.
	 */
	private void NewPagare(float dImporte, String cFevto) {
 		Intent i = new Intent(this, FrmVPPagare.class);
		i.putExtra("Importe", dImporte);
		i.putExtra("Fvto", cFevto);
		picodResp = 555;
		startActivityForResult(i, picodResp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// The database may have been closed while another screen was showing, so it is reopened
		// before any helper touches it.
		if (db.isOpen() != true) {
			AbrirBD();
		}

		float dEfec;
		dEfec = 0;

		float dAppsMovil = 0;
		float dTarjeta = 0;
		float dTalon = 0;
		float dPagare = 0;
		float dTransferencia = 0;
		float dPicos = 0;
		float dOtros = 0;
		String cPagareNUM = "";
		String cPagareVto = "";

		if (requestCode == piResulDesglose) {
			// Any code other than RESULT_CANCELED counts as accepted. A null intent leaves every
			// amount at zero.
			if (resultCode != RESULT_CANCELED) {
				if (intent != null) {
					
					cPagareNUM = intent.getExtras().get("pcPagareNUMDes").toString();
					cPagareVto = intent.getExtras().get("pcPagareVtoDes").toString();
				
					dAppsMovil = MdShared.StringToFloat(intent.getExtras().get("pdAppsMovilDes").toString());
					dTarjeta = MdShared.StringToFloat(intent.getExtras().get("pdTarjetaDes").toString());
					dTalon = MdShared.StringToFloat(intent.getExtras().get("pdTalonDes").toString());
					dPagare = MdShared.StringToFloat(intent.getExtras().get("pdPagareDes").toString());
					dTransferencia = MdShared.StringToFloat(intent.getExtras().get("pdTransferenciaDes").toString());
					dPicos = MdShared.StringToFloat(intent.getExtras().get("pdPicosDes").toString());
					dOtros = MdShared.StringToFloat(intent.getExtras().get("pdOtrosDes").toString());

					// Extras are read through toString and parsed with MdShared.StringToFloat. A
					// missing key makes get return null and toString throw.
					float dCobrado = MdShared.StringToFloat(intent.getExtras().get("pdCobrado").toString());
 					dEfec = MdShared.StringToFloat(intent.getExtras().get("pdEfectivo").toString());

				}

				int iInd, iMult;
				// Every document in the breakdown shares a new group number so Totaliza and
				// GrabaFinal treat them as one payment. A single document gets group 0 and is
				// handled on its own.
				iMult = gestorTMPCOB.sigMultipleID();
				float dYaPen, dYaCob, dPenNew, dPag;

				if (arChecks.size() == 1)
					iMult = 0;

				for (int x = 0; x < arChecks.size() ; x++) {
					
					iInd = arChecks.get(x);

					oTmpCob = gestorTMPCOB.leeInd(iInd);
					if (oTmpCob == null)
						Aviso("No grabado el cobro");
					else {
						
						// The payment is set equal to what is already collected, so the pending
						// amount stays the same: pending 0 and collected 50 give new pending 0 +
						// 50 − 50 = 0. Only the breakdown and the group are rewritten.
						dPag = MdShared.Redondea(oTmpCob.getCob(), 2);

						dYaPen = MdShared.Redondea(oTmpCob.getPen(), 2);
						dYaCob = MdShared.Redondea(oTmpCob.getCob(), 2);
						dPenNew = dYaPen + dYaCob - dPag;

						gestorTMPCOB.ReGrabaCHK2(iInd, dPenNew, dPag, dEfec, "",
								"", 0, dAppsMovil, dTarjeta, dTalon, dPagare,
								dTransferencia, dPicos, dOtros, cPagareNUM,
								cPagareVto, iMult);

					}
				}

				plModifica = true;
				plCobModifica = true;

 
				RellenaList();							
				Totaliza();
			

				arChecks.clear();
 			}
		}
		// Pagaré screen result. If the pagarés entered do not add up to the requested total they
		// are discarded and the selected documents are unmarked. If they match, ValidaPagares
		// attaches them to one document or to all the marked documents.
		if (requestCode == 555) {

			if (this.pdTOTPagare != gestorTMPPAGARES.Acumulado()) {
				gestorTMPPAGARES.Acerado();

				limpiaPagares();
				Llenalist();
				Totaliza();
				Aviso("Importes de pagare no coinciden con el total");
			} else if (gestorTMPPAGARES.Hay()) {
				ValidaPagares();
				Llenalist();
			}

			arChecks.clear();

		}
	}

	/**
	 * Unmarks every TmpCob row listed in arChecks. It leaves the amounts and the list itself
	 * untouched; the caller reloads and clears arChecks.
	 */
	private void limpiaPagares() {
 
		for (int x = 0; x < arChecks.size(); x++) {
			int iInd = arChecks.get(x);
			oTmpCob = gestorTMPCOB.leeInd(iInd);

			if (oTmpCob != null) {
				gestorTMPCOB.MarcaCHK(iInd, false);
 			}
		}

	}

	/**
	 * Gives the pagarés in TmpPagares a new apunte number, copies each one into TmpPagCob under
	 * that number and empties TmpPagares. With plSwUnoSolo the apunte goes only to the document in
	 * oTmpCob; otherwise GrabaPagare(iApunte, false) assigns it.
	 */
	private void ValidaPagares() {

		int iApunte;
		Cursor rdr2;
		int iInd;

		if (plSwUnoSolo) {
			plSwUnoSolo = false;
			try {
				iApunte = gestorTMPPAGCOB.sigApunteID();
				// Lines left over under the new number are cleared first, so the copy below is the
				// only content for this apunte.
				gestorTMPPAGCOB.BorraApunte(iApunte);

				gestorTMPCOB.GrabaPagare(iApunte, true);
				gestorTMPCOB.GrabaApunte(oTmpCob.getDoc(), oTmpCob.getEje(),
						oTmpCob.getSer(), oTmpCob.getCen(), oTmpCob.getTer(),
						oTmpCob.getNum(), oTmpCob.getVto(), oTmpCob.getiDevo(), 
							iApunte);

				rdr2 = db.rawQuery("SELECT * FROM TmpPagares", null);

				if (rdr2.moveToFirst()) {
					do {
						iInd = gestorTMPPAGCOB.siguienteID();
						gestorTMPPAGCOB.GrabaTmp(iInd, iApunte,
								rdr2.getString(1), rdr2.getString(2),
								rdr2.getFloat(3));
					} while (rdr2.moveToNext());
				}
				rdr2.close();
				gestorTMPPAGARES.Acerado();
				Totaliza();

			} catch (Exception e) {
				plSwUnoSolo = false;
			}
		} else {

			try {

				iApunte = gestorTMPPAGCOB.sigApunteID();
				gestorTMPPAGCOB.BorraApunte(iApunte);

				gestorTMPCOB.GrabaPagare(iApunte, false);

				rdr2 = db.rawQuery("SELECT * FROM TmpPagares", null);

				if (rdr2.moveToFirst()) {
					do {
						iInd = gestorTMPPAGCOB.siguienteID();
						gestorTMPPAGCOB.GrabaTmp(iInd, iApunte,
								rdr2.getString(1), rdr2.getString(2),
								rdr2.getFloat(3));
					} while (rdr2.moveToNext());
				}
				rdr2.close();
				gestorTMPPAGARES.Acerado();
				Totaliza();
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Opens the simple list screen in pagaré mode ("1") for one apunte; read only.
	 */
	private void InfoPagares(int iApunte) {

		Intent i = new Intent(this, FrmListadoSimple.class);
		Bundle bundle = new Bundle();
		bundle.putString("cTitulo1", "Listado pagares");
		bundle.putString("cTitulo2", "");
		bundle.putString("cValor1", "1");
		bundle.putString("cValor2", "");
		bundle.putString("cValor3", "");
		bundle.putInt("iValor1", iApunte);
		bundle.putInt("iValor2", 0);
		bundle.putInt("iValor3", 0);
		i.putExtras(bundle);
		startActivity(i);

	}

	/**
	 * Binds TmpCob items to item_pencobro rows. Each bind runs one Pcob query through penCobroRes.
	 * The checkbox listener, attached once when a row is inflated, moves amounts between pending
	 * and collected and records the index in arChecks.
	 */
	public class TmpCobroAdapter extends BaseAdapter {

		protected Activity activity;
		protected ArrayList<TmpCob> items;
		private final LayoutInflater inflater;

		public TmpCobroAdapter(Activity activity, ArrayList<TmpCob> items) {
			this.activity = activity;
			this.items = items;
			this.inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the TmpCob index, not the position; the row-click handler relies on this to
			// read the row from the table.
			return items.get(position).getInd();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TmpCob oTmpCobV = (TmpCob) getItem(position);
			final CheckBox checkBox;
			final TextView textViewDoc, textViewInd, textViewImp, textViewPen, textViewFD, textViewFV, textViewVto;
			final EditText editViewCob;
			final Button btnInfo;
			
			String cPcoRes = penCobroRes(oTmpCobV);
			if (cPcoRes == null) {
				cPcoRes = "";
			}

 			// asignar el layout de la fila
			if (convertView == null) {
				// Click listeners are attached only to a newly inflated row. They capture that
				// row's views, and read the current item through the checkbox tag, which every
				// bind sets again.
				convertView = inflater.inflate(R.layout.item_pencobro, null);
				// Rellenar los datos
				 
				checkBox = (CheckBox) convertView.findViewById(R.id.chkPag);
				
				textViewDoc = (TextView) convertView
						.findViewById(R.id.tvDocumento);
				textViewInd = (TextView) convertView.findViewById(R.id.tvIND);
				textViewImp = (TextView) convertView.findViewById(R.id.tvimp);
				textViewPen = (TextView) convertView
						.findViewById(R.id.tvPendiente);
				editViewCob = (EditText) convertView
						.findViewById(R.id.editText1);

				textViewFD = (TextView) convertView.findViewById(R.id.tvFechaD);
				textViewFV = (TextView) convertView.findViewById(R.id.tvFechaV);
				textViewVto = (TextView) convertView.findViewById(R.id.tvVto);

				btnInfo = (Button) convertView.findViewById(R.id.btninfo);
				convertView.setTag(new CCViewHolder(checkBox, textViewDoc,
						textViewInd, textViewImp, textViewPen, editViewCob,
						textViewFD, textViewFV, textViewVto, btnInfo));

				btnInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						int iInd = StringToInteger(textViewInd.getText()
								.toString());
						int iApunte = gestorTMPCOB.leeApunte(iInd);
						InfoPagares(iApunte);
					}

				});

				// Ticking collects the whole line: pending plus collected becomes collected and
				// pending becomes 0, the index joins arChecks, and any earlier pagaré apunte on
				// the row is dropped. Unticking moves collected back to pending. A pagaré waiting
				// for confirmation blocks ticking and undoes the click.
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						boolean lSwRellenar = false;

						CheckBox cb = (CheckBox) v;

						plModifica = true;
						plCobModifica = true;
						if (cb.isChecked()) {
							if (compruebaPagareSinCobrar())
							{
								
								String cw = textViewPen.getText().toString();
								editViewCob.setText(cw);
								textViewPen.setText("0,00");
								int iInd = StringToInteger(textViewInd.getText()
										.toString());
								gestorTMPCOB.MarcaCHK(iInd, true);
	 
								Boolean lContinua = true;
								for (int i = 0; i < arChecks.size(); i++) {
									int iIndYa = arChecks.get(i);
									if (iIndYa == iInd) {
										lContinua = false;
									}
								}
	
								if (lContinua)
									arChecks.add(iInd);
	
								if (btnInfo.getVisibility() == View.VISIBLE) {
									int iApunte = gestorTMPCOB.leeApunte(iInd);
									gestorTMPPAGCOB.BorraApunte(iApunte);
									gestorTMPCOB.AceraApunte(iApunte);
									lSwRellenar = true;
	
								}
	
								TmpCob Lista_pcobro = (TmpCob) cb.getTag();
								float dPen = Lista_pcobro.getPen();
								float dCob = Lista_pcobro.getCob();
								Lista_pcobro.setCob(dPen + dCob);
								Lista_pcobro.setPen(0);
	
								if (!plAgeModiCob) {
									oTmpCobV.setFcM("1");
									Lista_pcobro.setFcM("1");
								} else
									cb.setEnabled(true);
	
								adapter.notifyDataSetChanged();
								Totaliza();
							}
							else{
								checkBox.setChecked(false);
								Aviso("Debe de confirmar primero el pagaré anterior");
								
							}
						}
						else {

							String cw = editViewCob.getText().toString();
							textViewPen.setText(cw);
							editViewCob.setText("0,00");
							int iInd = StringToInteger(textViewInd.getText()
									.toString());
							gestorTMPCOB.MarcaCHK(iInd, false);

							// The item's apunte is tested here, while the tick branch tests
							// whether the info button is visible; for a freshly bound row both
							// come from getiApunte.
							if (((TmpCob) cb.getTag()).getiApunte() != 0) {
								// Algo hay pendiente
								int iApunte = gestorTMPCOB.leeApunte(iInd);
								gestorTMPPAGCOB.BorraApunte(iApunte);
								gestorTMPCOB.AceraApunte(iApunte);
								lSwRellenar = true;
							}

							gestorTMPCOB.MarcaCHK(iInd, false);

							TmpCob Lista_pcobro = (TmpCob) cb.getTag();
							float dCob = Lista_pcobro.getCob();
							Lista_pcobro.setCob(0);
							Lista_pcobro.setPen(dCob);

							if (!plAgeModiCob) {
								oTmpCobV.setFcM("0");
								oTmpCobV.setFcM("0");
							}

							cb.setEnabled(true);
							adapter.notifyDataSetChanged();

							if (!lSwRellenar)
								RellenaList();

							Totaliza();

						}
						TmpCob oTmpCob = (TmpCob) cb.getTag();
						oTmpCob.setSelected(cb.isChecked());

						if (lSwRellenar) {
							Llenalist();
							Totaliza();
						}
					}
				});

			} else {
				CCViewHolder viewHolder = (CCViewHolder) convertView.getTag();
	 			checkBox = viewHolder.getCheckBox();
				textViewDoc = viewHolder.getDoc();
				textViewInd = viewHolder.getInd();
				textViewImp = viewHolder.getImp();
				textViewPen = viewHolder.getPen();
				editViewCob = viewHolder.getCob();
				textViewFD = viewHolder.getFD();
				textViewFV = viewHolder.getFV();
				textViewVto = viewHolder.getVto();
				btnInfo = viewHolder.getBtnInfo();

 			}

			// A locked row (collected and fcM "1" while changes are not allowed) is not re-enabled
			// here; every other row is enabled.
			if (!(oTmpCobV.getFcM().trim().equals("1") && plAgeModiCob == false))
				checkBox.setEnabled(true);

			// rellena datos
			checkBox.setTag(oTmpCobV);

	 			
			// The tick reflects the data, not the click history: a row with nothing pending shows
			// as ticked.
			if (oTmpCobV.getPen() == 0) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			if (cPcoRes.trim().equals("")) {
				textViewDoc.setText(oTmpCobV.getDoc().trim());
			} else
				textViewDoc.setText(cPcoRes.trim());

			textViewInd.setText(String.format(Locale.getDefault(), "%d", oTmpCobV.getInd()));
			textViewImp.setText(MdShared.fFormataVer(oTmpCobV.getTotDoc(), 2));
			textViewPen.setText(MdShared.fFormataVer(oTmpCobV.getPen(), 2));
			editViewCob.setText(MdShared.fFormataVer(oTmpCobV.getCob(), 2));
			textViewFD.setText(oTmpCobV.getFec());
			String cWF1 = oTmpCobV.getFeV();

			// fcPcoFeV is stored as yyyyMMdd and shown as dd/MM/yyyy; an empty or blank value is
			// shown empty, and a value shorter than eight characters throws on the substrings
			// below.
			if (cWF1.trim().equals("")) {
				cWF1 = "";
			} else {
				cWF1 = cWF1.substring(6, 8) + "/" + cWF1.substring(4, 6) + "/"
						+ cWF1.substring(0, 4);
			}
			textViewFV.setText(cWF1);
			textViewVto.setText(String.format(Locale.getDefault(), "%2d", oTmpCobV.getVto()));

			// The info button appears only for rows that belong to a pagaré apunte, and the
			// checkbox listener uses it to tell such rows apart.
			if (oTmpCobV.getiApunte() != 0) {
				btnInfo.setVisibility(View.VISIBLE);
			} else
				btnInfo.setVisibility(View.GONE);

			return convertView;

		}

		class ViewHolder {

			TextView VHDoc;
			CheckBox VHChk;
			TextView VHInd;
			TextView VHImp;
			TextView VHPen;
			EditText VHCob;
			Button VHInf;

		}

	}

	/**
	 * Static holder for the ten views of one item_pencobro row, stored as the row's tag so a
	 * reused row does not look them up again.
	 */
	public static class CCViewHolder {

		private CheckBox checkBox;
		private TextView textViewDoc;
		private TextView textViewInd;
		private TextView textViewImp;
		private TextView textViewPen;
		private EditText editViewCob;
		private TextView textViewFD;
		private TextView textViewFV;
		private TextView textViewVto;
		private Button btnInfo;

		public CCViewHolder() {
		}

		public CCViewHolder(CheckBox checkBox, TextView textViewDoc,
				TextView textViewInd, TextView textViewImp, TextView textViewPen, EditText editViewCob,
				TextView textViewFD, TextView textViewFV, TextView textViewVto,
				Button btnInfo) {
			this.checkBox = checkBox;
			this.textViewDoc = textViewDoc;
			this.textViewInd = textViewInd;
			this.textViewImp = textViewImp;
			this.textViewPen = textViewPen;
			this.editViewCob = editViewCob;
			this.textViewFD = textViewFD;
			this.textViewFV = textViewFV;
			this.textViewVto = textViewVto;
			this.btnInfo = btnInfo;

		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getDoc() {
			return textViewDoc;
		}

		public void setDoc(TextView textViewDoc) {
			this.textViewDoc = textViewDoc;
		}

		public TextView getInd() {
			return textViewInd;
		}

		public void setInd(TextView textViewInd) {
			this.textViewInd = textViewInd;
		}

		public TextView getImp() {
			return textViewImp;
		}

		public void setImp(TextView textViewImp) {
			this.textViewImp = textViewImp;
		}

		public TextView getPen() {
			return textViewPen;
		}

		public void setPen(TextView textViewPen) {
			this.textViewPen = textViewPen;
		}
		
		public EditText getCob() {
			return editViewCob;
		}

		public void setInd(EditText editViewCob) {
			this.editViewCob = editViewCob;
		}

		public TextView getFD() {
			return textViewFD;
		}

		public void setFD(TextView textViewFD) {
			this.textViewFD = textViewFD;
		}

		public TextView getFV() {
			return textViewFV;
		}

		public void setFV(TextView textViewFV) {
			this.textViewFV = textViewFV;
		}

		public TextView getVto() {
			return textViewVto;
		}

		public void setVto(TextView textViewVto) {
			this.textViewVto = textViewVto;
		}

		public Button getBtnInfo() {
			return btnInfo;
		}

		public void setBtnInfo(Button btnInfo) {
			this.btnInfo = btnInfo;
		}
	}

	/**
	 * Fills the delivery-address spinner with the client's DE numbers, padded to three digits, and
	 * shows the DE section only when a DE other than 0 exists. The client code is left-padded to
	 * 10 for the query. Ticking the box or choosing an entry reloads the table, the list and the
	 * totals.
	 */
	private void CargaSpinerDE(String cCodigo) {
		int cCod;
		int iPosSpinner = 0;

		lyDE.setVisibility(View.GONE);

		// setSelected only changes the view's selected state, not its tick, so the box keeps
		// whatever checked state the layout gives it.
		chKDE.setSelected(false);
		spDE.setVisibility( View.GONE);
	 
 		try {

			String cQuery = "Select fiCliDE From CLIENTES where fcCliCod = ?";
			Cursor crDE = db.rawQuery(cQuery,
					new String[] { MdShared.LPAD(cCodigo, 10) });

			if (crDE.moveToFirst()) {
				do {

					if (crDE.getInt(0) != 0) {
						lyDE.setVisibility(View.VISIBLE);
					}
			 
					cCod = crDE.getInt(0);
					String cCod2 = String.format(Locale.getDefault(), "%03d", cCod);

					oCombo = new Combo(cCod2, cCod2);

					if (oCombo != null) {
						arrDE.add(oCombo);
					}
				 
				} while (crDE.moveToNext());
				 
			}
			crDE.close();

			adapDE = new IncilinAdapter(this, arrDE);

			if (adapDE != null) {
				spDE.setAdapter(adapDE);
				spDE.setSelection(iPosSpinner);
			}

			chKDE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;

					if (checkBox.isChecked()) {
						 
						spDE.setVisibility(View.VISIBLE);
						spDE.setSelection(0);
						 
						CargaPen();
						Llenalist();
						Totaliza();
												
					} else {
						spDE.setVisibility(View.GONE);
						
						CargaPen();
						Llenalist();
						Totaliza();
						

					}
				};
			});

			// Comprobamos si elige linea
 			spDE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					// The spinner also fires onItemSelected for its first selection after the
					// adapter is set, so this reload can run on its own without a user choice.
					CargaPen();
					Llenalist();
					Totaliza();
 				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		} catch (Exception e) {
			spDE.setVisibility(View.GONE);
			Toast.makeText(this, "CargaSpDE() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Reads the breakdown fields back from the "parametros" preferences that GrabarSharesCero
	 * zeroes, with 0 and empty text as defaults.
	 */
	private void CargarDatosDesglose() {

		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);

		pdAppsMovil = prefe.getFloat("pdAppsMovil", 0);
		pdTarjeta = prefe.getFloat("pdTarjeta", 0);
		pdTalon = prefe.getFloat("pdTalon", 0);
		pdPagare = prefe.getFloat("pdPagare", 0);
		pdTransferencia = prefe.getFloat("pdTransferencia", 0);
		pdPicos = prefe.getFloat("pdPicos", 0);
		pdOtros = prefe.getFloat("pdOtros", 0);
		pcPagareNUM = prefe.getString("pcPagareNUM", "");
		pcPagareVto = prefe.getString("pcPagareVto", "");

	}
	
	/**
	 * Zeroes the stored breakdown keys in "parametros" before a line dialog opens. commit writes
	 * them synchronously, so they are already stored when the dialog is shown.
	 */
	private void GrabarSharesCero() {
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);

		prefe.edit().putFloat("pdAppsMovil", 0).putFloat("pdTarjeta", 0)
					.putFloat("pdTalon", 0).putFloat("pdPagare", 0)
					.putFloat("pdTransferencia", 0).putFloat("pdPicos", 0)
					.putFloat("pdOtros", 0).putString("pcPagareNUM", "")
					.putString("pcPagareVto", "").commit();
	}
	
	/**
	 * Reads the "codDivilo" flag from the "divilo" preferences. While it is true, Cancelar refuses
	 * to leave; a successful Grabar resets it through GrabaParamDivilo. Any exception counts as
	 * false.
	 */
	private boolean CobradoDivilo() {
		try {
			boolean lRes;
			SharedPreferences prefe = getSharedPreferences("divilo",
					Context.MODE_PRIVATE);

			lRes = prefe.getBoolean("codDivilo", false);
			plCobDivilo = lRes;
			
			return lRes;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Clears the Divilo flag; Grabar calls it only after a save that passed its breakdown checks.
	 */
	private void GrabaParamDivilo() {

		SharedPreferences prefe = getSharedPreferences("divilo",
				Context.MODE_PRIVATE);

		prefe.edit().putBoolean("codDivilo", false).commit();
	}
	
	/**
	 * Callback handed to every PendCobroDialog; it stays null until the end of onCreate, so no
	 * line dialog may open before that.
	 */
	public PendCobroDialog.myOnClickListener myListener; // init in
															// onCreate
}
