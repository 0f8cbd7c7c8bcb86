/*
 * Shows the lines of one stock regularization, read from the local SQLite database, as a list with
 * an optional money total. onCreate reads the options from the intent extras and opens the
 * database. It then builds the data managers and loads the general settings and the agent, in that
 * order, because Listado reads oGeneral-derived fields and oAgente. Listado runs one joined query
 * and turns each row into a TmpINV with grouped quantity, tariff and amount. It hands the list to
 * LinInvAdapter. Aviso shows blocking messages, and it closes the activity only when plSalir has
 * been set.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.adapters.LinInvAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorReguLinTRZ;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpINV;

public class FrmListaRegula extends Activity {
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorReguLinTRZ gestorREGULINTRZ;

	private General oGeneral;
	private Agente oAgente;
	private TmpINV oTmpINV;

	/**
	 * Regularization number; Listado concatenates it into the WHERE clause, and since it is an int
	 * only digits reach the SQL.
	 */
	private int piRegularizacion;
	private int piDeciCan;
	/**
	 * Decimal places used when formatting quantities (piDeciCan) and prices (piDeciPre), taken
	 * from the general settings.
	 */
	private int piDeciPre;
	private int piAge;
	private String pcOrd;
	private String pcVal;
	private String pcAgru;
	private String pcVerTRZ;
	private String pcTipoTRZ;
	private String pcCampos;
	private String pcIAgr;
	/**
	 * Running sum of the rounded line amounts; Listado adds to it for every row and never resets
	 * it.
	 */
	private float pdTOTAL;
	private float pdTOTLI;
	/**
	 * Set only when the database cannot be opened, so that accepting the warning dialog also
	 * finishes the activity.
	 */
	private boolean plSalir;

	private String pcIImp;

	// variables
	private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();

	// VISUAL
	private TextView tvTitu;
	private TextView tvTotal;
	private Button btnSalir;
	private ListView lv;

	// ************************************************************************************************************************************************
	// INICIO

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_listaregula);

		Bundle bundle = this.getIntent().getExtras();
		piRegularizacion = bundle.getInt("Regularizacion");
		pcOrd = bundle.getString("Ord");
		pcVal = bundle.getString("Val");
		pcAgru = bundle.getString("Agru");
		pcVerTRZ = bundle.getString("TRZ");
		pcCampos = bundle.getString("Camp");
		// pcCampos works as a flag string: the character at index 3 turns quantity grouping on
		// ("1") and the one at index 6 shows the total. It needs at least 7 characters, or
		// substring throws here.
		pcIAgr = pcCampos.substring(3, 4);
		pcIImp = pcCampos.substring(6, 7);

		tvTitu = (TextView) findViewById(R.id.tvTitulo);
		if (pcVerTRZ.trim().equals("1")) {
			tvTitu.setText("Regularización (Desglose lotes)");
		} else {
			tvTitu.setText("Regularización");
		}

		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvTotal.setVisibility(View.GONE);

		lv = (ListView) findViewById(R.id.listView1);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		if (AbrirBD()) {
			CargaGestores();
			if (CargaGenerales()) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// The character at index 12 of the general Fun string gives the lot traceability
				// type; "0" skips the per-line lot lookup in Listado.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				piAge = oGeneral.getAge();
				// With agent 0, or an agent that fails to load, no list is built and no message is
				// shown.
				if (piAge != 0) {
					if (CargaAgente()) {
						Listado();
					}
				}
			} else {
				Aviso("Inicio listado regularización", "Error generales");
			}
		} else {
			plSalir = true;
			Aviso("No existe Base de Datos", "");
		}
	}

	// ************************************************************************************************************************************************
	// LISTADO Y VISUALIZAR

	private void Listado() {

		int iNum = 0;

		String cQuery;

		// Sort options: "2" sorts by short name or description, following the agent's naming
		// preference. "3" sorts by family and subfamily, "4" keeps regularization line order, and
		// anything else uses article code plus presentation.
		String cOrden = "A.fcArtCodigo, A.fiArtPrese";
		String cOrd = pcOrd.trim();
		String cTipoServicio = "2";
		Cursor rdr = null;

		/*
		 * Opciones de ordenación 1 artículo-presentación 2 descripción 3
		 * familia-subfamilia
		 */

		if (cOrd.equals("2")) {
			if (oAgente.getNomArt().trim().equals("1")) {
				cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
			} else {
				cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
			}
		} else if (pcOrd.trim().equals("3")) {
			cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
		} else if (pcOrd.trim().equals("4")) {
			cOrden = "B.fiReguLin";
		}

		// The inner join drops lines whose article and presentation are missing from Articulos.
		// The left join keeps lines that have no default image, leaving Img null.
		try {
			cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress,"
					+ "B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd,"
					+ "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
					+ "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt,"
					+ " A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6,"
					+ " C.fcArtImgFich as Img "
					+ "FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti "
					+ "AND A.fiArtPrese = B.fiReguPress) "
					+ "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod "
					+ "AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
					+ "WHERE fiReguNum = " + piRegularizacion + " ORDER BY "
					+ cOrden;

			rdr = db.rawQuery(cQuery, null);
			Lista_inv.clear();

			if (rdr.moveToFirst()) {
				do {
					// Column indexes follow the SELECT list order, so any change to that list must
					// be mirrored here.
					String cCod = rdr.getString(5); // ARTI
					int iPress = rdr.getInt(6); // PRES
					String cDes = rdr.getString(0); // DES
					String cRes = rdr.getString(1); // RES
					float dMulti = rdr.getFloat(11); // MULTI
					float dUndCom = rdr.getFloat(13); // UND.COMER
					float dUndLog = rdr.getFloat(14); // UND.LOGIST
					float dUndAlm = rdr.getFloat(15); // UND.ALMAC
					String cTipoArt = rdr.getString(21); // TIPO ARTI
					float dTar1 = rdr.getFloat(22); // TARIFA 1
					float dTar2 = rdr.getFloat(23); // TARIFA 2
					float dTar3 = rdr.getFloat(24); // TARIFA 3
					float dTar4 = rdr.getFloat(25); // TARIFA 4
					float dTar5 = rdr.getFloat(26); // TARIFA 5
					float dTar6 = rdr.getFloat(27); // TARIFA 6

					float dCan = rdr.getFloat(9); // CANTIDAD
					float dUnd = rdr.getFloat(10); // UNIDADES

					float dTari = 0;
					float dImp = 0;
					String cNeg = "0";
					boolean lNeg = false;

					// Service articles (type "2") and a zero multiplier both use multiplier 1, so
					// later products never collapse to zero.
					if (dMulti == 0 || cTipoArt.trim().equals(cTipoServicio)) {
						dMulti = 1;
					}

					// AGRUPADOS
					float dAgru = 0;
					float dResto = 0;
					float dDivi = 0;
					String cHayTRZ = "0";

					// The divisor is the number of consumption units in the chosen packaging
					// level. Example: multiplier 1, 12 per commercial unit, "Comercial", quantity
					// 30 gives dAgru 2 and dResto 6. Service articles are never grouped.
					if (!cTipoArt.trim().equals(cTipoServicio)) {
						if (pcIAgr.trim().equals("1")) {
							if (pcAgru.trim().equals("Consumo")) {
								dDivi = dMulti;
							}
							if (pcAgru.trim().equals("Comercial")) {
								dDivi = dMulti * dUndCom;
							}
							if (pcAgru.trim().equals("Logistica")) {
								dDivi = dMulti * dUndCom * dUndLog;
							}
							if (pcAgru.trim().equals("Almacenaje")) {
								dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
							}
							if (dDivi != 0) {
								// The sign is removed before truncating and taking the remainder,
								// then restored on all three values. So -30 in that example yields
								// -2 and -6, and cNeg is later set to "1".
								if (dCan < 0) {
									lNeg = true;
									dCan = 0 - dCan;
								}
								dAgru = Trunca(0, dCan / dDivi);
								dResto = dCan % dDivi;
								if (lNeg) {
									dCan = 0 - dCan;
									dAgru = 0 - dAgru;
									dResto = 0 - dResto;
								}
							}
						}
					}

					// Only exact labels "Tarifa-1" to "Tarifa-6" select a tariff; any other value
					// leaves the tariff, and hence the amount, at 0.
					if (pcVal.trim().equals("Tarifa-1")) {
						dTari = dTar1;
					}
					if (pcVal.trim().equals("Tarifa-2")) {
						dTari = dTar2;
					}
					if (pcVal.trim().equals("Tarifa-3")) {
						dTari = dTar3;
					}
					if (pcVal.trim().equals("Tarifa-4")) {
						dTari = dTar4;
					}
					if (pcVal.trim().equals("Tarifa-5")) {
						dTari = dTar5;
					}
					if (pcVal.trim().equals("Tarifa-6")) {
						dTari = dTar6;
					}

					// IMPORTE
					dImp = MdShared.Redondea((dCan * dTari), 2);
					pdTOTAL = pdTOTAL + dImp;
					pdTOTLI = pdTOTLI + 1;

					// Lot lookup happens only when lot breakdown was requested and traceability is
					// active. It is queried per row using the line number in column 4.
					if (pcVerTRZ.trim().equals("1")) {
						if (!pcTipoTRZ.trim().equals("0")) {
							if (gestorREGULINTRZ.HayTRZ(rdr.getInt(4))) {
								cHayTRZ = "1";
							}
						}
					}

					// FORMATEAMOS
					String cCan = MdShared.fFormataVer(dCan, piDeciCan);
					String cUnd = MdShared.fFormataVer(dUnd, 0);
					String cAgru = MdShared.fFormataVer(dAgru, 0);
					// With no complete package the remainder is cleared, so both the displayed
					// text and the value passed to TmpINV are 0.
					if (dAgru == 0) {
						dResto = 0;

					}
					String cResto = MdShared.fFormataVer(dResto, piDeciCan);
					String cTar = MdShared.fFormataVer(dTari, piDeciPre);
					String cImp = MdShared.fFormataVer(dImp, 2);

					// DESCRIPCION
					if (oAgente.getNomArt().trim().equals("1")) {
						if (!cRes.trim().equals("")) {
							cDes = cRes;
						}
					}

					if (lNeg) {
						cNeg = "1";
					}

					oTmpINV = new TmpINV(cCod, iPress, cDes, cRes, cCan, cUnd,
							cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos,
							cTipoArt, cNeg, dResto, (int) dAgru, piDeciCan,
							pcAgru, 99, rdr.getInt(4));
					iNum = iNum + 1;
					Lista_inv.add(oTmpINV);

				} while (rdr.moveToNext());
			} // rdr
			// If an exception is thrown before this point, the cursor is closed in the catch block
			// and the adapter is never set.
			rdr.close();

			lv.setTextFilterEnabled(true);
			LinInvAdapter adapter = new LinInvAdapter(this, Lista_inv);
			lv.setAdapter(adapter);

			// iNum counts rows added, so an empty regularization still installs an empty adapter
			// before warning.
			if (iNum == 0) {
				Aviso("Listado regularización", "No existen datos en las acotaciones");
			}

			// The total is shown only when flag index 6 of pcCampos is "1", formatted with 2
			// decimals.
			if (pcIImp.trim().equals("1")) {
				tvTotal.setVisibility(View.VISIBLE);
				tvTotal.setText("Total regularización " + MdShared.fFormataVer(pdTOTAL, 2));
			}
		} catch (Exception e) {
			// The cursor may still be open if the failure happened while reading rows.
			if (rdr != null && !rdr.isClosed()) {
				rdr.close();
			}
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// ************************************************************************************************************************************************
	// Acceso a DATOS

	@Override
	protected void onDestroy() {
		// The database handle is closed before the helper that created it.
		if (db != null && db.isOpen()) {
			db.close();
		}
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * On failure onCreate sets plSalir, so the following warning closes the screen.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * All three managers share the single db handle opened by AbrirBD, so this must run after it.
	 */
	private boolean CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorREGULINTRZ = new GestorReguLinTRZ(db);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Returns false both when no settings row is returned and when reading throws.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	private boolean CargaAgente() {
		try {
			// Uses the agent code stored in the general settings, which onCreate has already
			// checked is non-zero.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	// ************************************************************************************************************************************************
	// Gestiones

	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// A blank title falls back to the application's default title.
		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Norvexa)");
		} else {
			builder.setTitle(cTitu);
		}

		builder.setMessage(cMensaje);
		// Not cancelable, so the dialog can only be closed with the button, which is where plSalir
		// is checked.
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				if (plSalir) {
					finish();
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	} // Aviso

	/**
	 * Truncates toward zero. With 0 decimals, 2.75 gives 2 and -2.75 gives -2. With 2 decimals,
	 * 3.14159 is scaled to 314 and divided back to 3.14. The scaled value must fit in an int.
	 */
	public float Trunca(int numeroDecimales, float numero) {
		float dRes = 0;

		int iDec = numeroDecimales;
		int iPor = 1;

		if (iDec == 0) {
			dRes = ((int) numero);
		} else {
			for (int i = 0; i < iDec; i++) {
				iPor = iPor * 10;
			}
			int entero = (int) (iPor * numero);
			dRes = ((float) entero / iPor);
		}
		return dRes;
	} // Trunca
		// FIN

} // Frm
