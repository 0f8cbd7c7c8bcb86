/*
 * Shows the notice screen for one customer. It reads the customer key, names, route and date from
 * the launching intent, opens the local SQLite database, and loads the general settings, the agent
 * and the customer. When the agent's COB flags allow it, CargaPen first rebuilds the TmpCob table
 * from Pcob and Cobros. Llenalist then runs a series of count queries and adds one AvisosLista row
 * for each kind of notice that has at least one match. A click on a row opens the screen for that
 * notice type; the two notice screens started for a result make onActivityResult rebuild the list
 * when they return. Every query uses the one db handle opened in AbrirBD, which Salida closes
 * before finishing.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.AvisosListaAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpCob;
import welrozo.beans.Agente;
import welrozo.beans.AvisosLista;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpCob;
import welrozo.beans.VinClases;
import welrozo.uti.PendCobroDialog;

public class FrmAvisosCli extends Activity {
	/**
	 * Cursor reused by each count query in Llenalist; each block closes it before the next block
	 * reassigns it.
	 */
	private Cursor crTmp;
	
	/**
	 * Helper that opens the database; AbrirBD replaces it with a new instance on each call.
	 */
	private GestorBD myBDAdapter;
	/**
	 * Single database handle used by every query here and handed to all four Gestor objects in
	 * CargaGestores, so it must be open before they are built.
	 */
	private SQLiteDatabase db;

    public PendCobroDialog.myOnClickListener myListener;
	
	// Componentes visuales dentro de la clase
	private LinearLayout lyCliente; 
	private ListView lvLineas;
	private TextView txtCod;
	private TextView txtDE;
	private TextView txtNomF;
	private TextView txtNomC;
	private Button btnCancelar;
    /**
     * Row count of the last exclusion lookup in the promo grouping check; any non-zero value,
     * including the -1 error result of ExecuteScalar, rejects the grouping line being checked.
     */
    private int iExc;

	// Parametros.
	private String pcShLicencia;	// Nombre de la licencia del movil. 
	
	// Variables generales
	private int piSize;
	/**
	 * Backing list for the adapter; it is final, so Llenalist clears and refills this same
	 * instance on every rebuild.
	 */
	private final ArrayList<AvisosLista> lista_avisos = new ArrayList<>();	
	private AvisosListaAdapter adapter;
	private AvisosLista oAvisos;
	private String pcCodCli;	// Codigo de cliente del cliente.
	private int piDE;	// Delegacion del cliente.
	private String pcNomF; // Nombre fiscal del cliente.
	private String pcNomC;	// Nombre comercial del cliente.
	private int piXXRuta;
	/**
	 * Answer from DialogoAviso: true for the yes button, false for no. onCreate reads it only
	 * after the nested loop in DialogoAviso has returned.
	 */
	private boolean plResul;
	private Dialog customDialog = null;
	/**
	 * Created by DialogoAviso when it must block; its callback throws to end the nested
	 * Looper.loop.
	 */
	private Handler handler = null;
    /**
     * Set by TestAvisos from TienePCOB while LoadFrm runs.
     */
    boolean plPteCobro = false;
	boolean plAvisosWeb = false;
	boolean plCaducados = false;
	boolean plObjetivos = false;
    /**
     * Verdict for the grouping currently being checked while Llenalist counts recommended promo
     * groupings.
     */
    private boolean lOK = true;

	
	//Variables Objetos.
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorTmpCob gestorTMPCOB;
	private GestorCliente gestorCLI;
	private General oGeneral;
	private Cliente oCliente;
	private TmpCob oTmpCob;
	private Agente oAgente;

	/**
	 * Reference to this activity, used as the Context inside the click listener, where this would
	 * be the anonymous listener instead.
	 */
	private Activity Actividad;

	/**
	 * Customer classes, fetched again for each CLA line checked in the grouping loop.
	 */
	private ArrayList<VinClases> arrVC;
	
	// Variables errores.
	private String pcMensaERR;

	// Variables de fecha
	private LocalDateTime hoy = LocalDateTime.now();

    /**
     * Date received in the extras; it is matched against fcAviFecha for general notices and
     * forwarded to the type 1 screen.
     */
    private String pcFecha;
    /**
     * Today as yyyymmdd text, built from hoy inside the grouping loop and passed to FrmAgruProm
     * for type 7.
     */
    private String cFecha = "";
	/**
	 * Start of a grouping's validity window, compared with cFecha as text; cHaFec below holds the
	 * end.
	 */
	private String cDeFec = "";
	private String cHaFec = "";

    /**
     * Query text for the grouping line and exclusion lookups in Llenalist.
     */
    private String cQ = "";
	
    /**
     * Only delegates to the superclass; no view or data is rebuilt here.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_avisoscli);
        
        // Extras are read without a null check, so the caller must supply a bundle with Cliente,
        // DE, NomF, NomC, Ruta and fecha. A missing string key yields null and a missing int key
        // yields 0.
        Bundle bundle = this.getIntent().getExtras();
		pcCodCli = bundle.getString("Cliente");
		piDE = bundle.getInt("DE");
		pcNomF = bundle.getString("NomF");
        pcNomC = bundle.getString("NomC");
        piXXRuta = bundle.getInt("Ruta");
        pcFecha = bundle.getString("fecha");
    	
    	// Kept so the anonymous listeners can start activities with this activity as Context.
    	Actividad = this;
        
	    lyCliente = findViewById(R.id.lyCliente); 
	    lvLineas = findViewById(R.id.lvlineas);
		txtCod = findViewById(R.id.textView1);
		txtDE = findViewById(R.id.textView4); 
		txtNomF = findViewById(R.id.textView5); 
		txtNomC = findViewById(R.id.textView6);
		btnCancelar = findViewById(R.id.btnCancelar);
      	
      	// Hides the soft keyboard before the screen is shown.
      	OcultaTeclado();
    	
        // Al pulsar el botón de salir.
        btnCancelar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Salida();
           }
        });
        
        // On failure pcMensaERR holds the reason and becomes the dialog title. DialogoAviso blocks
        // until the user answers; only yes leaves the screen, and on no the activity stays open
        // without the list being filled.
        if (!LoadFrm()) {
		    DialogoAviso(pcMensaERR, "", "Abandonamos ventana de avisos", true);
			if (plResul) Salida();
		} else {
            try {
				// The pending-collection rebuild runs only when the first character of the agent's
				// COB string is "1". Llenalist runs in either case and counts TmpCob, so without
				// the rebuild the type 2 count reflects whatever rows that table already holds.
				if (oAgente.getCOB().substring(0, 1).equals("1")) CargaPen();
				Llenalist();
            } catch (Exception e) {
                pcMensaERR = "Error al cargar vista de avisos";
                Aviso(pcMensaERR + " " + e.getMessage());
            }
        }
		

    }

    // Función que hace todas las preparaciones iniciales de la aplicación.
    private boolean LoadFrm() {
	    boolean lRes = true;
        pcMensaERR = "";
    	
        if (AbrirBD()) {
	       	// Recuperamos los parámetros de la aplicación.
			leeParametros();
			
			CargaGestores();
			
			if (CargaGenerales()) {
				if (!CargaAgente()) {
					// oGeneral.getAge() is the agent key used for the lookup, so the message names
					// the key that was not found.
					pcMensaERR = "Agente " + oGeneral.getAge() + " no encontrado.";
					lRes = false;
				} else if (CargaCliente()) {
					try {
						txtCod.setText(pcCodCli.trim());
						// The delegation is shown zero-padded to three digits, e.g. 7 becomes 007.
						txtDE.setText(String.format(Locale.getDefault(), "%03d", piDE));
						txtNomF.setText(pcNomF);
						txtNomC.setText(pcNomC);

                        // Runs only after the customer has loaded, inside the try, so a failure
                        // here also marks the load as failed.
                        TestAvisos(pcCodCli, piDE);
					} catch (Exception e) {
						pcMensaERR =  "Error al cargar el cliente";
						lRes = false;
					}
				} else lyCliente.setVisibility(View.GONE);
			} else {
				pcMensaERR =  "ERROR en tabla GENERALES";
				lRes = false;				
			}
		} else {
			pcMensaERR =  "No existe BD";
			lRes = false;
        }
    	return lRes;  
    }

	/**
	 * Stores in plPteCobro whether the customer has rows in Pcob, as decided by TienePCOB.
	 */
	private void TestAvisos(String cCli, int iDE) {
        plPteCobro = TienePCOB(cCli, iDE);
	}

	/**
	 * Returns true when Pcob holds at least one row for the customer, counting the rows through
	 * ExecuteScalar. The check applies only when the first COB character is "1"; when the fourth
	 * is also "1", only rows for the agent in GENERAL count. The -1 error result of ExecuteScalar
	 * is not above zero, so an error gives false.
	 */
	private boolean TienePCOB(String cCli, int iDE) {
		boolean lRes = false;
		String cQuery;

        // Reopens the database when db is null or closed; this replaces myBDAdapter and db.
        if (db == null || !db.isOpen()) AbrirBD();
		
		if (oAgente.getCOB().substring(0, 1).equals("1")) {
			int iNum;
			if (oAgente.getCOB().substring(3, 4).equals("1")) {
				// The agent number is written into the SQL text with %d, while the customer code
				// is bound to the ? mark.
				cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(),"%d", oGeneral.getAge());
                iNum = ExecuteScalar(cQuery, new String[]{cCli});
			} else {
				cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ?";
                iNum = ExecuteScalar(cQuery, new String[]{cCli});
            }

			if (iNum > 0) lRes = true;
		}
		return lRes;
	}

    /**
     * Rebuilds TmpCob for the current customer. It empties the table, reads the customer's Pcob
     * rows ordered by due date, sums the matching Cobros rows for each one, and writes one TmpCob
     * row per document key with the amount still pending. When Cobros has several rows for a
     * document, dCob and dEfe are summed, while the other payment fields keep the values of the
     * last row read. Errors are reported through Aviso, and TmpCob then keeps whatever rows were
     * written before the failure.
     */
    private void CargaPen() {
		int iCobApunte = 0;
        float dAppsMovil = 0, dTarjeta = 0, dTalon = 0, dPagare = 0, dTransferencia = 0, dPicos = 0, dOtros = 0, dImpPag;
        int iMultiple = 0;
		
		String cQuery, cHasta = "22001231", cPagare = "", cVtoPag = "", cAdemas = "";
		String cPagareNUM = "", cPagareVto = "";
		float dCob, dEfe, dDEB, dHAB, dPen;
		int iVto;
		String cDoc, cSiModifica = "0";
        boolean plAgeModiCob = true;
		
        // A "0" in the second COB character means the agent may not modify collections. In that
        // case any document that already has Cobros rows is written with cSiModifica "1".
        if (oAgente.getCOB().substring(1, 2).equals("0")) plAgeModiCob = false;
		
        try {
			// Borro los datos de mi tabla temporal de pendiente de cobro
            gestorTMPCOB.Acerado();								
            
            // When the seventh VAR character is "0", Pcob rows of type 'A' are left out of both
            // queries through cAdemas.
            if (oAgente.getVAR().substring(6, 7).trim().equals("0")) cAdemas = " AND Pcob.fcPcoTip <> 'A' ";

            // Tenemos que leer la tabla de Pendiente de cobro.
            if (oAgente.getCOB().substring(3, 4).trim().equals("1")) // Filtramos por la agencia del usuario.
                cQuery = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo FROM Pcob WHERE Pcob.fcPcoFeV <= '" + cHasta + "' AND Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(),"%d",oGeneral.getAge()) + cAdemas +" ORDER BY fcPcoFeV";
            else
                cQuery = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo FROM Pcob WHERE Pcob.fcPcoFeV <= '" + cHasta + "' AND Pcob.fcPcoCod = ? "+ cAdemas + " ORDER BY fcPcoFeV";

            // Only the customer code is bound; the due-date limit cHasta and the agent number are
            // part of the SQL text. fcPcoFeV is compared with cHasta as text, so both must share
            // the same digit layout.
            Cursor rdr1 = db.rawQuery(cQuery, new String[]{pcCodCli});
            if (rdr1.moveToFirst()) {
                do {
                    // Valores que se reinician en cada documento.
                    cPagare = "";
                    cVtoPag = "";
                    dImpPag = 0;
                    cSiModifica = "0";

                    // Column indexes follow the SELECT list: 10 fdPcoDeb, 11 fdPcoHab, 6
                    // fcPcoDocum, 9 fiPcoVto, 17 fiPcoNumDevo.
                    dDEB = rdr1.getFloat(10);
                    dHAB = rdr1.getFloat(11);
                    cDoc = rdr1.getString(6);
                    iVto = rdr1.getInt(9);
                    int iDevo = rdr1.getInt(17);

                    // Cobros rows are matched on the full document key of the Pcob row. The float
                    // number is printed with %f in the default locale and any comma becomes a dot,
                    // so SQLite reads a number: 1234.5 printed as 1234,500000 under a
                    // comma-decimal locale becomes 1234.500000. The year uses %04d and the
                    // terminal and due number use %02d.
                    cQuery = "SELECT * FROM Cobros WHERE fcCobCod = ? AND fiCobEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) + " AND fcCobSer = ? AND fiCobCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) + " AND fiCobTer = " + String.format(Locale.getDefault(),"%02d", rdr1.getInt(4)) + " AND fdCobNum = " + String.format(Locale.getDefault(),"%f",rdr1.getFloat(5)).replace(",", ".") + " AND fiCobVto = " + String.format(Locale.getDefault(),"%02d",rdr1.getInt(9)) + " AND fcCobDocum = ? AND fiCobNumDevo = " + String.format(Locale.getDefault(),"%d", iDevo);
                    // Customer, series and document text are bound to the three ? marks in that
                    // order.
                    Cursor rdr2 = db.rawQuery(cQuery, new String[]{rdr1.getString(0), rdr1.getString(2), rdr1.getString(6)});
                    dCob = 0;
                    dEfe = 0;

                    if (rdr2.moveToFirst()) {
						do {
							if (!plAgeModiCob) cSiModifica = "1";
                        	// These indexes refer to the Cobros column order, since the query uses
                        	// SELECT *; columns 12 and 13 are added up across all matching rows.
                        	dCob += rdr2.getFloat(12);
                        	dEfe += rdr2.getFloat(13);
							cPagare = rdr2.getString(17);
							cVtoPag = rdr2.getString(18);
                            dImpPag = rdr2.getFloat(19);
                            iCobApunte = rdr2.getInt(22);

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

					// Pending amount is debit minus credit minus collected. For example, debit
					// 100, credit 20 and two collections of 30 and 10 give 100 - 20 - 40 = 40.
					dPen = dDEB-dHAB-dCob;

					// Looks up the document key in TmpCob so that a key appearing twice in the
					// Pcob result is written only once. After the clearing step, every first
					// occurrence is new.
					oTmpCob = gestorTMPCOB.lee(cDoc, rdr1.getInt(1), rdr1.getString(2), rdr1.getInt(3), rdr1.getInt(4), rdr1.getFloat(5), iVto, iDevo);
					if (oTmpCob == null) {
                        String cFecVto = rdr1.getString(12);
                        // The new row takes the next id supplied by gestorTMPCOB.
                        int iNum = gestorTMPCOB.siguienteID();
	                    gestorTMPCOB.GrabaTmp(iNum, rdr1.getString(6), rdr1.getInt(1), rdr1.getString(2), rdr1.getInt(3), rdr1.getInt(4), rdr1.getFloat(5), rdr1.getInt(9), dPen, dCob, dEfe, rdr1.getString(15), rdr1.getString(13), cFecVto, rdr1.getFloat(10), cPagare, cVtoPag, dImpPag, rdr1.getString(16), iDevo, iCobApunte, cSiModifica, dAppsMovil, dTarjeta, dTalon, dPagare, dTransferencia, dPicos, dOtros, cPagareNUM, cPagareVto, iMultiple);
					}

                } while (rdr1.moveToNext());
            }
            // The outer cursor is closed only after every document has been written.
            rdr1.close();
        } catch (Exception e) {
            // The exception text is appended to the alert so the failing step can be seen.
            Aviso("ERROR (CargaPen)" + e.getMessage());
        }
    }

    /**
     * Rebuilds the list whenever a screen started for a result returns, whatever the request or
     * result code. Only types 1 and 5 are started that way.
     */
    @Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent) {
    	Llenalist();
    }


	/**
	 * Builds the notice list from scratch. Each block runs a query, counts the matching rows in
	 * piSize and, when the count is positive, appends an AvisosLista with the next number from
	 * iContador, a type code and a caption. The blocks run in this order: general notices (1),
	 * TmpCob documents (2), expiry control (3), objectives (4), customer notes (5), DN objectives
	 * (6), a second type 2 row for flagged promo groupings, recommended groupings (7) and promo
	 * lots (8). It needs db, oGeneral, oCliente and pcCodCli already loaded by LoadFrm.
	 */
	private void Llenalist() {

        int iContador = 0;
        String fcChagArt, cCodArtAnterior = "";
        int iPasada = 0;

        // Emptied first, so repeated calls from onActivityResult do not duplicate rows.
        lista_avisos.clear();

        // General notices are rows with a blank customer for the date received in the extras.
        String cQuery = "SELECT * FROM AVISOS WHERE TRIM(FCAVICLI) = '' AND fcAviFecha = ?";
        crTmp = db.rawQuery(cQuery, new String[]{pcFecha});
        piSize = 0;

        // Rows are counted by walking the cursor rather than with COUNT(*); the same pattern
        // repeats in each block.
        if (crTmp.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize>0) {
            iContador++;
            // Numbers are consecutive among the rows actually added, so they need not match the
            // type code.
            oAvisos = new AvisosLista(iContador, 1, "Gestionar avisos (" + String.valueOf(piSize) + ") ");
            lista_avisos.add(oAvisos);
        }

		// Si hay apuntes pendiente de cobros lo escribimos.
        cQuery = "SELECT * FROM TmpCob";
        crTmp = db.rawQuery(cQuery, null);
        piSize = 0;

        if (crTmp.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize > 0) {
            iContador++;
            oAvisos = new AvisosLista(iContador, 2, "Gestionar recogida de cobros de (" + String.valueOf(piSize) + ") documentos ");
            lista_avisos.add(oAvisos);
        }


        // Productos del cliente con control de caducidad.
        cQuery = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE" +
                " FROM FichaGRE FG, Articulos  Art " +
                " WHERE FG.fcChagCli = ? AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE) + " AND TRIM(FG.fcChagArt) <> '' " +
                " AND FG.fcChagArt = Art.fcArtCodigo" +
                " AND FG.fiChagPress = Art.fiArtPrese" +
                " ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
        // Rows come ordered by article, presentation and descending fcChagDia, and the grouping
        // below relies on that order.
        crTmp = db.rawQuery(cQuery, new String[]{pcCodCli});
        piSize = 0;
        int iPrimero = 0;

        if (crTmp.moveToFirst()) {
            do {
                fcChagArt = crTmp.getString(0);
                // A new article code, compared trimmed, starts a new group: iPasada restarts and
                // iPrimero allows one count for that group. Presentation is not part of this test.
                if (!cCodArtAnterior.trim().equals(fcChagArt.trim())) {
                    cCodArtAnterior = fcChagArt;
                    iPasada = 0;
                    iPrimero = 1;
                }
                iPasada += 1;
                // An article counts once when one of its first two rows has fcChagTipCad "1". For
                // example, rows for A with types 0, 1, 1 count A on the second row, while rows 0,
                // 0, 1 do not count A, because the third row has iPasada 3.
                if ((crTmp.getString(7).trim().equals("1")) && (iPasada < 3) && (iPrimero == 1)) {
                    iPrimero = 0;
						piSize += 1;
                }
            } while (crTmp.moveToNext());
		}
        crTmp.close();

		if (piSize>0) {
            iContador++;
            oAvisos = new AvisosLista(iContador,3,"Supervisar caducidad de productos en (" + String.valueOf(piSize) + ") referencias");
            lista_avisos.add(oAvisos);								
		}
		
		// Every OBJETIVOS row counts, with no filter by customer or type.
		cQuery = "SELECT * FROM OBJETIVOS";
        crTmp = db.rawQuery(cQuery, null);
        piSize = 0;

        if (crTmp.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();
		
		if (piSize>0) {
            iContador++;
            oAvisos = new AvisosLista(iContador, 4, "Supervisar objetivos de productos en (" + String.valueOf(piSize) + ") referencias");
            lista_avisos.add(oAvisos);
		}

        // Labels relacionados con el cliente seleccionado.
        // Mostramos los avisos que tiene el cliente.
        cQuery = "SELECT * FROM AVISOS WHERE FCAVICLI = ? ";
        // Notes are the AVISOS rows whose customer column equals this customer code exactly.
        crTmp = db.rawQuery(cQuery, new String[]{pcCodCli});
        piSize = 0;

        if (crTmp.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize>0) {
            iContador++;
            oAvisos = new AvisosLista(iContador, 5, "Gestionar notas (" + String.valueOf(piSize) + ") ");
            lista_avisos.add(oAvisos);
        }



        String cQuery1;
        String[] aArgs1;

	    // Mostramos si tiene objetivos de cliente.

        String cArt = "";
        // The work date from GENERAL is read by fixed positions as dd?mm?yyyy and rebuilt as
        // yyyymmdd, so "dd/mm/yyyy" becomes "yyyymmdd" and can be compared as text with
        // fcObjFeFin. A shorter string throws here.
        String cFechaWork = oGeneral.getFecWork();
        String cDia = cFechaWork.substring(0, 2);
        String cMes = cFechaWork.substring(3, 5);
        String cAno = cFechaWork.substring(6, 10);
        String cFechaWork1 = cAno + cMes + cDia;
        int iPres = 0;
        boolean plFinal;
        String cAGProm = "";

        piSize = 0;
        // Only objectives of type '3' whose notice flag is not '0' and that have not ended before
        // the work date are checked. Later code reads the columns by position: 6 FDOBJPOR, 7 and 8
        // the start and end dates, 9 the level, 10 to 14 the level keys.
        String cQuery2 = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES "
                + " ,FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR "
                + " , fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar "
                + " , fiObjFam , fiObjLP, fcObjAgr, fcObjClaA "
                + " FROM OBJETIVOS "
                + " WHERE "
                + " fcObjTip = '3' "
                + " AND (fcObjAviso <> '0' or fcObjAviso is null) "
                + " AND fcObjFeFin >= ?";
        String[] aArgs2 = new String[]{cFechaWork1};
        crTmp = db.rawQuery(cQuery2, aArgs2);

        if (crTmp.moveToFirst()) {
            do {
                int iLoteProm = 0;
                plFinal = false;
                // fiObjNivel decides how candidates are found: 1 the objective's own article and
                // presentation; 2 articles by fiObjFam; 3 articles by fiObjMar; 4 the promo lot in
                // fiObjLP; 5 the grouping in fcObjAgr; 6 articles of class fcObjClaA. cQuery2 is
                // reused, so at level 1 it still holds the previous query, whose rows are ignored
                // at that level.
                int iNivel = crTmp.getInt(9);


                if (iNivel == 3) {
                    cQuery2 = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + crTmp.getInt(10);
                    aArgs2 = null;
                }
                if (iNivel == 2) {
                    cQuery2 = " Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = " + crTmp.getInt(11);
                    aArgs2 = null;
                }
                if (iNivel == 4) {
                    iLoteProm = crTmp.getInt(12);
                    cQuery2 = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + iLoteProm;
                    aArgs2 = null;
                }
                if (iNivel == 5) {
                    cAGProm = crTmp.getString(13);
                    cQuery2 = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
                    aArgs2 = new String[]{cAGProm.trim()};
                }
                if (iNivel == 6) {
                    String cClaA = crTmp.getString(14);
                    cQuery2 = " SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = ?";
                    // The class code is right-padded to 8 characters before the match.
                    aArgs2 = new String[]{MdShared.RPAD(cClaA, 8)};
                }

                Cursor cursor = db.rawQuery(cQuery2, aArgs2);
                int iLin = 0;
                // Level 1 enters the loop even with an empty cursor. On a fresh cursor moveToNext
                // lands on the first row, so the other levels start reading at row one. For them,
                // an empty result gives no candidates and the objective is not counted.
                if (cursor.moveToNext() || iNivel == 1) {
                    // iTotal is the number of candidates, so the count below can happen only when
                    // the last candidate is reached.
                    int iTotal = cursor.getCount();
                    int iFin;
                    plFinal = false;
                    do {
                        iLin += 1;
                        iFin = 0;
                        if (iNivel == 1) {
                            cArt = crTmp.getString(1);
                            iPres = crTmp.getInt(2);
                            // With iFin set to 1, the inner loop stops after this single pass.
                            iFin = 1;
                            iTotal = 1;
                        } else {

                            // Levels 4 and 5 have no article; their test uses the lot or grouping
                            // key instead.
                            if ((iNivel != 4) && (iNivel != 5)) {
                                cArt = cursor.getString(0);
                                iPres = cursor.getInt(1);
                            }
                        }

                        // The first test asks whether the objective is already met. Level 4 looks
                        // for applied promo lot rows, level 5 for applied grouping rows, and the
                        // other levels for customer sales of the candidate with positive quantity
                        // inside the objective's date range.
                        if (iNivel == 4) {
                            cQuery1 = "SELECT * FROM  LOTESCLIAP " +
                                    " WHERE fiLPPNum = " + iLoteProm +
                                    " AND fcLPPCli = ? " +
                                    " AND fiLPPDE = " + piDE +
                                    " AND fdLPPAplicado > 0 ";
                            aArgs1 = new String[]{pcCodCli};
                        } else {
                            if (iNivel == 5) {
                                cQuery1 = "SELECT * FROM  AGPROMOSAPLI " +
                                        " WHERE TRIM(fcAgApAgrupacion) = ?" +
                                        " AND fcAgAPCli = ? " +
                                        " AND fiAgAPDE = " + piDE +
                                        " AND fdAgAPAplicado > 0 ";
                                aArgs1 = new String[]{cAGProm.trim(), pcCodCli};
                            } else {

                                cQuery1 = "SELECT * FROM ESTCLI " +
                                        " WHERE fcEstArt = ?" +
                                        " AND  fiEstPre = " + iPres +
                                        " AND fcEstFecha BETWEEN ? AND ?" +
                                        " AND fcEstCli = ? " +
                                        " AND fiEstDE = " + piDE +
                                        " And fdEstCan > 0 ";
                                aArgs1 = new String[]{cArt, crTmp.getString(7), crTmp.getString(8), pcCodCli};
                            }
                        }

                        Cursor cEstCli = db.rawQuery(cQuery1, aArgs1);

                        if (cEstCli.moveToFirst()) {
                            plFinal = true;
                        }
                        // plFinal is not reset between candidates. Once one candidate meets the
                        // objective, the rest skip all checks and the objective is not counted.
                        if (!plFinal) {
                            if (!cEstCli.moveToFirst()) {
                                float dObjCon = crTmp.getFloat(6);
                                // Order lines are checked only when FDOBJPOR is below 100.
                                if (dObjCon < 100) {

                                    String cQuery9;
                                    String[] aArgs9;
                                    // Level 4 matches sales orders whose lot key, characters 3 to
                                    // 8 of fcClaveLP, equals the lot number padded to six digits
                                    // (lot 42 becomes 000042). Only '***' lines whose characters
                                    // 12 to 14 are above '000' qualify.
                                    if (iNivel == 4) {
                                        cQuery9 = "SELECT L.fcArticulo " +
                                                "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE substr(L.fcClaveLP,3,6) = ?" +
                                                " AND L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = ? " +
                                                " AND C.fiDE = " + piDE +
                                                " AND TRIM(L.fcTeleventa) = '0' " +
                                                " AND fcArticulo = '***' " +
                                                " AND  substr(L.fcClaveLP,12,3) >'000' " +
                                                " AND C.fcTipoDoc = 'V' ";
                                        aArgs9 = new String[]{String.format(Locale.getDefault(), "%06d", iLoteProm), pcCodCli};
                                    } else {
                                        if (iNivel == 5) {
                                            // Level 5 reads every non-empty fcClaveAP from the
                                            // customer's sales orders; the match with the grouping
                                            // is done in Java below.
                                            cQuery9 = "SELECT L.fcClaveAP " +
                                                    "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                    " WHERE " +
                                                    " L.fcPed = C.fcPedido " +
                                                    " AND C.fcCliente = ? " +
                                                    " AND C.fiDE = " + piDE +
                                                    " AND TRIM(L.fcTeleventa) = '0' " +
                                                    " AND  L.fcClaveAP <> '' " +
                                                    " AND C.fcTipoDoc = 'V' ";
                                            aArgs9 = new String[]{pcCodCli};
                                        } else {
                                            cQuery9 = "SELECT L.fcArticulo " +
                                                    "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                    "WHERE L.fcArticulo = ?" +
                                                    " AND L.fiPress = " + iPres +
                                                    " AND L.fcPed = C.fcPedido " +
                                                    " AND C.fcCliente = ? " +
                                                    " AND C.fiDE = " + piDE +
                                                    " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                            aArgs9 = new String[]{cArt, pcCodCli};
                                        }

                                    }
                                    Cursor cPedLin = db.rawQuery(cQuery9, aArgs9);
                                    if (cPedLin.moveToFirst()) {
                                        if (iNivel == 5) {
                                            do {
                                                // The part of fcClaveAP before the first tab is
                                                // compared, trimmed, with the objective's grouping;
                                                // a match meets the objective.
                                                String[] partes = cPedLin.getString(0).split("\\\t");
                                                String cNumAP = partes[0];
                                                if (cNumAP.trim().equals(cAGProm.trim())) plFinal = true;

                                            } while (cPedLin.moveToNext());
                                        } else {
                                            plFinal = true;
                                        }
                                    }
                                    //controlo si el que estoy revisando es un kit
                                    if (!plFinal) {
                                        if ((iNivel != 4) && (iNivel != 5)) {
                                            // For article levels, a sale or order of any kit that
                                            // contains the candidate also meets the objective.
                                            plFinal = EstaEnUnKit(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                        }
                                    }
                                    //compruebo artículos con el mismo EAN
                                    if (crTmp.getString(12) != null) {
                                        if ((iNivel != 4) && (iNivel != 5)) {
                                            if ((crTmp.getString(12).trim().equals("1")) && (!plFinal)) {

                                                plFinal = MismoEAN(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                            }
                                        }
                                    }
                                    // Counts the objective when nothing met it and this is the
                                    // last candidate. The order cursor is tested again, so at
                                    // level 5 a customer with grouping orders that did not match
                                    // is still not counted. For example, a level 2 objective with
                                    // three articles, no sales, no orders and FDOBJPOR 40 adds
                                    // one.
                                    if ((!plFinal) && (iTotal == iLin)) {
                                        if (!cPedLin.moveToFirst()) {
                                            piSize += 1;
                                        }
                                    }
                                    cPedLin.close();
                                }
                            }
                        }
                        cEstCli.close();
                    }
                    while (((cursor.moveToNext()) && (iFin == 0)));
                }
                // Closed for every objective, including level 1 where its rows were never read.
                cursor.close();
            } while (crTmp.moveToNext());
        }

        crTmp.close();

		if (piSize>0) {
            iContador++;
            oAvisos = new AvisosLista(iContador,6, "Revisar referencia objetivo DN (" + String.valueOf(piSize) + ") ");
            lista_avisos.add(oAvisos);								
		}

        // Mostramos las agrupaciones promocionales recomendadas.
        cQuery2 = "SELECT * FROM AGPROMOS WHERE fcAgPAviso = '1'";
        crTmp = db.rawQuery(cQuery2, null);

        piSize = 0;
        if (crTmp.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        // Especificamos el número de aplicaciones pendientes de cobro.
        if (piSize>0) {
            iContador++;
            oAvisos = new AvisosLista(iContador, 2, "Gestionar recogida de cobros de (" + String.valueOf(piSize) + ") documentos ");
            lista_avisos.add(oAvisos);
        }

        // Mostramos las agrupaciones promocionales que tenga el cliente que se recomendaron al mismo.
        cQuery2 = "SELECT * FROM AGPROMOS WHERE fcAgPAviso = '1'";
        crTmp = db.rawQuery(cQuery2, null);

        piSize = 0;
        if (crTmp.moveToFirst()) {
            do {
                lOK = true;
                // Today, taken from hoy (fixed when the activity was created), formatted as
                // yyyymmdd so it compares as text with the stored dates.
                cFecha = String.format("%04d",hoy.getYear()) + String.format("%02d",hoy.getMonthValue()) + String.format("%02d",hoy.getDayOfMonth());

                // A "1" in column 3 limits the grouping to a date window that includes both ends;
                // without it the grouping is in date.
                if (crTmp.getString(3).trim().equals("1")) {
                    lOK = false;
                    cDeFec = crTmp.getString(4);
                    cHaFec = crTmp.getString(5);
                    if (((cFecha.compareTo(cDeFec) > 0) || (cFecha.compareTo(cDeFec) == 0)) && ((cFecha.compareTo(cHaFec) < 0) || (cFecha.compareTo(cHaFec) == 0))) lOK = true;
                }
                if (lOK) {
                    lOK = false;
                    // Only customer-scope lines ('C') of the grouping are read, keyed by the
                    // trimmed grouping code in column 1.
                    cQ = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ?  AND TRIM(FCAGPLSTIPOLINEA) = 'C' ";
                    Cursor c1 = db.rawQuery(cQ, new String[]{crTmp.getString(1).trim()});
                    if (c1.moveToFirst()) {
						do {
						    // Column 5 holds the scope kind and column 6 its value. lOK is not
						    // cleared for each line, so one matching line keeps it set for later
						    // lines unless an exclusion clears it; the value after the last line
						    // decides.
						    switch (c1.getString(5).trim()) {
                                case "TOD":
                                    lOK = true;
                                    break;
                                case "CLI":
                                    // A CLI line matches only when both the customer code and the
                                    // delegation in column 7 agree.
                                    if (c1.getString(6).trim().equals(pcCodCli.trim()) && (c1.getInt(7) == piDE)) lOK = true;
                                    break;
                                case "CLA":

                                    // Recuperamos las clases del cliente con el que estamos.
                                    arrVC = gestorCLI.ClasesCliente(pcCodCli, piDE);

                                    for (VinClases oVC : arrVC) {
                                        if (c1.getString(6).trim().equals(oVC.getcVClaClase().trim())) lOK = true;
                                    }
                                    break;
                                case "CAN":
                                    // Canal, establishment and loyalty values are compared as
                                    // integers after MdShared.StringToInteger converts the line
                                    // value.
                                    if (oCliente.getCanal() == MdShared.StringToInteger(c1.getString(6).trim())) lOK = true;
                                    break;
                               case "EST":
                                    if (oCliente.getEstab() == MdShared.StringToInteger(c1.getString(6).trim()))lOK = true;
                                    break;
                               case "FID":
                                   if (oCliente.getFideliza() == MdShared.StringToInteger(c1.getString(6).trim())) lOK = true;
                                    break;
                               case "TIG":
                                    // Both sides go through MdShared.StringToInteger, since the
                                    // customer's tipología is stored as text.
                                    if (MdShared.StringToInteger(oCliente.getTipologia()) == MdShared.StringToInteger(c1.getString(6).trim()))
										lOK = true;
                                    break;
                            }
                            if (lOK) {
                                // An exclusion row for this line number, the grouping and the
                                // customer code, with fiAgExcMas equal to the delegation, rejects
                                // the line. %3d pads with leading spaces, e.g. 7 becomes "  7",
                                // which SQLite still reads as a number.
                                cQ = "SELECT * FROM AGPROMOSEXC WHERE TRIM(fcAgExcAgrupacion) = ?" +
                                       " AND TRIM(fcAgExcTipoLinea) = 'C' " +
                                       " AND  fiAgExcLinea = " + String.format(Locale.getDefault(), "%3d", c1.getInt(3))  +
                                       " AND TRIM(fcAgExcCodigo) = ?" +
                                       " AND fiAgExcMas = " + String.format(Locale.getDefault(), "%3d", piDE);
                                iExc = ExecuteScalar(cQ, new String[]{crTmp.getString(1).trim(), pcCodCli.trim()});
                                if (iExc != 0) lOK = false;
                            }
                        } while (c1.moveToNext());
					}
                    c1.close();
					// Counted only when the last line read left lOK set.
					if (lOK) piSize++;
                }
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize>0) {
            iContador++;
            oAvisos = new AvisosLista(iContador, 7, "Agrupaciones promocionales recomendadas" );
            lista_avisos.add(oAvisos);
        }

        // Mostramos los lotes promocionales con aviso.
        cQuery2 = "SELECT * FROM LOTESPROM WHERE fcLPAviso = '1' ";
        // Every lot flagged with fcLPAviso '1' counts, with no filter by customer.
        crTmp = db.rawQuery(cQuery2, null);

        piSize = 0;
        if (crTmp.moveToFirst()) {
            do {
                piSize++;
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if (piSize>0) {
            iContador++;
            oAvisos = new AvisosLista(iContador, 8, "Lotes promocionales recomendados" );
            lista_avisos.add(oAvisos);
        }

		// Enviamos el array con la lista de avisos y pulsación de elementos.
        adapter = new AvisosListaAdapter(this, lista_avisos);
        lvLineas.setAdapter(adapter);
        
        lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  		        AvisosLista elemento = (AvisosLista)parent.getItemAtPosition(position);
  		        // The type code, not the position, picks the screen, so routing stays right
  		        // whichever rows were left out.
  		        int iTipo = elemento.getTipo();

                Bundle bundle = new Bundle();
                switch (iTipo)
		        {
	                case 1:
	                	Intent frmAvisWeb = new Intent(Actividad, FrmAvisosWeb.class);
	                	bundle.putString("Cliente",pcCodCli);
	   			      	bundle.putInt("DE", piDE);
	   			      	bundle.putString("NomF", pcNomF);
		   			    bundle.putString("NomC", pcNomC);
		   			    // Avisos true with fecha opens the general notices. Type 5 opens the same
		   			    // screen with Avisos false and no date, for the customer's notes. Both use
		   			    // request code 1, so onActivityResult refreshes the list.
		   			    bundle.putBoolean("Avisos", true);
                        bundle.putString("fecha", pcFecha);

						frmAvisWeb.putExtras(bundle);
	   			    	Actividad.startActivityForResult(frmAvisWeb, 1);
	   			    	break;	

                case 2:
	                Intent frmPen = new Intent(Actividad, FrmPendCobro.class);
	                bundle.putString("Cliente",pcCodCli);
	                bundle.putInt("DE", piDE);
	                bundle.putString("NomF", pcNomF);
	                bundle.putString("NomC", pcNomC);
	                bundle.putInt("Ruta",piXXRuta);
	                frmPen.putExtras(bundle);
	                // Started without a result, so the list is not refreshed when this screen
	                // returns.
	                Actividad.startActivity(frmPen);
	                break;
               case 3:
                    Intent frmCaducados = new Intent(Actividad, FrmAvisosCaducados.class);
                    bundle.putString("Cliente",pcCodCli);
	                bundle.putInt("DE", piDE);
	                bundle.putString("NomF", pcNomF);
	                bundle.putString("NomC", pcNomC);
	                frmCaducados.putExtras(bundle);
	                Actividad.startActivity(frmCaducados);
	                break; 
                case 4:
                    // Opened with no extras.
                    Intent frmObjetivos = new Intent(Actividad, FrmEligeObjetivos.class);
	                Actividad.startActivity(frmObjetivos);
	                break;
                case 5:
                    Intent frmAvisWebMoni = new Intent(Actividad, FrmAvisosWeb.class);
	                	bundle.putString("Cliente",pcCodCli);
	   			      	bundle.putInt("DE", piDE);
	   			      	bundle.putString("NomF", pcNomF);
		   			    bundle.putString("NomC", pcNomC);
		   			    bundle.putBoolean("Avisos", false);
						frmAvisWebMoni.putExtras(bundle);
	   			    	Actividad.startActivityForResult(frmAvisWebMoni, 1);
	   			    	break;

                case 6:
                    Intent frmObjRef = new Intent(Actividad, FrmObjetivos.class);
                    // aviso 1 with the customer code and delegation selects the customer view of
                    // the DN objectives counted in type 6.
                    bundle.putInt("aviso", 1);
                    bundle.putString("codigo", pcCodCli);
                    bundle.putInt("de", piDE);
                    frmObjRef.putExtras(bundle);
                    Actividad.startActivity(frmObjRef);
                    break;

                case 7:
                    Intent frmAgrProm = new Intent(Actividad, FrmAgruProm.class);
                	bundle.putBoolean("btninfo", false);
                	bundle.putBoolean("plAviso", true);
                	bundle.putString("TipoDoc", "");
                	// Customer values come from oCliente, loaded in LoadFrm. Fecha is cFecha, set
                	// in the grouping loop, which ran at least once whenever this row exists.
                	bundle.putString("Cliente",oCliente.getCodigo());
                	bundle.putInt("DE", oCliente.getDE());
                	bundle.putString("Docdoc", "");
                	bundle.putInt("tabnego",oCliente.getTabNego());
                	bundle.putInt("Zona", oCliente.getZona());
                	bundle.putInt("Canal", oCliente.getCanal());
                	bundle.putInt("Estab", oCliente.getEstab());
                	bundle.putInt("RutaRep", 0);
                	bundle.putInt("RutaMov", 0);
                	bundle.putInt("Agencia", oCliente.getAgencia());
                	bundle.putString("Vendedor", "");
                	bundle.putString("Tipologia", oCliente.getTipologia());
                	bundle.putInt("Fide", oCliente.getFideliza());
                	bundle.putString("ClasesCli", "");
                	bundle.putString("Fecha", cFecha);
                	bundle.putString("cAgprom", "");
                	bundle.putInt("iProceso", 0);
                	frmAgrProm.putExtras(bundle);
                	Actividad.startActivity(frmAgrProm);
                	break;

                case 8:
                    Intent frmLotProm = new Intent(Actividad, FrmLotProm.class);
                    bundle.putString("TipoDoc", "");
                    bundle.putBoolean("aviso", true);
                    bundle.putString("Cliente",oCliente.getCodigo());
                    bundle.putInt("DE", oCliente.getDE());
                    bundle.putString("Docdoc", "");
                    // Lot 0 with iProceso 2 and aviso true asks the lot screen for the flagged
                    // lots counted in type 8.
                    bundle.putInt("iLotProm",0);
                    bundle.putInt("iProceso", 2);
                    frmLotProm.putExtras(bundle);
                    Actividad.startActivity(frmLotProm);
                    break;

                // Type codes outside 1 to 8 show an alert.
                default:
		        	Aviso("Pendiente de implementar");
	   			    break;
	   		}
  		 }
  	});
 } 	
	
	/**
	 * All four Gestor objects wrap the same db handle, so AbrirBD must run before this.
	 */
	private void CargaGestores() {
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorTMPCOB = new GestorTmpCob(db);
        gestorCLI = new GestorCliente(db);
    }
	
	/**
	 * Returns false when the row is missing or the read throws; the exception text is dropped.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			return oGeneral != null;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The delegation is passed as decimal text. An exception is shown as a toast and reported as
	 * not found.
	 */
	private boolean CargaCliente() {
		try {
	        oCliente = gestorCLI.leeCliente(pcCodCli, String.format(Locale.getDefault(), "%d", piDE));
	        return oCliente != null;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
    /**
     * Uses oGeneral, so it must run after CargaGenerales has succeeded.
     */
    private boolean CargaAgente() {
        try {
        	oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        	return oAgente != null;
		} catch (Exception e) {
			return false;
		}
    }

    /**
     * Creates a new GestorBD on each call and asks it for a writable database. Any exception is
     * shown as a toast and yields false, which LoadFrm reports as a missing database.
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

    /**
     * A missing key gives an empty licence.
     */
    public void leeParametros() {
    	SharedPreferences preferencias = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia = preferencias.getString("licencia", "");
    }
    
    /**
     * Closes the shared handle before finishing, so no query may run afterwards.
     */
    private void Salida() {
	    if (db != null) db.close();
	    finish();
	}
	
    /**
     * Keeps the keyboard hidden for this window and also closes it when a view already has focus.
     */
    private void OcultaTeclado() {
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
 	   	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
 	   	View cur_focus = getCurrentFocus();
 	   	if (cur_focus != null) inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);  
    }
    
 	/**
 	 * Shows a yes/no dialog and, when lYesNo is true, blocks the caller until it is answered. It
 	 * runs a nested Looper.loop on the current thread so the dialog keeps receiving events. A
 	 * button stores the answer in plResul and posts a message whose handler throws
 	 * RuntimeException; that unwinds the nested loop into the empty catch and lets the method
 	 * return. cTitu goes to the title view, and cMensaje and cMensaje2 go to the two message
 	 * lines.
 	 */
 	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
		if (lYesNo) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}

 	  	// Not cancelable, so the only way out is one of the two buttons.
 	  	customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
 	  	customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 	  	customDialog.setCancelable(false);
 	  	customDialog.setContentView(R.layout.dialogo_comun);

 	  	TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
 	  	tvTitu.setText(cTitu);

 	  	TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
 	  	tvMensa.setText(cMensaje);
 	  	
 	  	TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
 	  	tvMensa2.setText(cMensaje2);
 	  
 	  	LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
 	  	LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

 	  	tvMensa.setText(cMensaje);
	  	// The yes/no row is always shown and the accept row is hidden, whatever lYesNo is.
	  	lybtYN.setVisibility(View.VISIBLE);
	  	lybtAcep.setVisibility(View.GONE);
 	  	
 	  	customDialog.findViewById(R.id.btNo).setOnClickListener(new OnClickListener() {
 	    	public void onClick(View v) {
 	    		plResul = false;
				// The message is sent before dismissing; the throw happens later, when the nested
				// loop dispatches it.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
 	    	}
 	  	});
 	  	
 	  	customDialog.findViewById(R.id.btSi).setOnClickListener(new OnClickListener() {
 	    	public void onClick(View v) {
 	    		plResul = true;
				handler.sendMessage(handler.obtainMessage());
 	    		customDialog.dismiss();
 	    	}
 	  	});
 	  
 	  	customDialog.show();

	  	if (lYesNo) {
			// The RuntimeException from the handler is the expected way out of the loop and is
			// swallowed here.
			try {Looper.loop();} catch (RuntimeException e2){}
		}
 	}

 	/**
 	 * Non-blocking alert with one button, whose title carries the licence read by leeParametros.
 	 * Callers continue right after show.
 	 */
 	public void Aviso(String cMensaje) {
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Acmesoft-" + pcShLicencia + ")");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		         dialog.cancel();
		         dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
 	
 	/**
 	 * Overload without arguments, for queries with no ? marks.
 	 */
 	public int ExecuteScalar(String cQuery) {
 		return ExecuteScalar(cQuery, null);
 	}

 	/**
 	 * Returns the number of rows the query yields, not a column value: three matching rows give 3.
 	 * An error while stepping the cursor gives -1, while an error in rawQuery itself reaches the
 	 * caller.
 	 */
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
	        return iNum;        
        }	
        catch (Exception e)
        {
            cursor.close();
            return -1;
        }
 	}
     
    /**
     * Nothing extra is saved; after recreation, onCreate rebuilds everything from the intent
     * extras.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the superclass restores view state; the list comes from Llenalist in onCreate.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Returns true when the customer has met the objective through any kit that contains the given
     * article and presentation. That means either sales of the kit with positive quantity between
     * cFecha1 and cFecha2 in ESTCLI or, when dObjCon is below 100, a sales order line for the kit.
     * Once a kit matches, lCumplido stays true for the remaining kits. No kits, or no match, gives
     * false.
     */
    private boolean EstaEnUnKit(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon ) {

        String cArtKit = "";
        int iPresKit = 0;
        boolean lCumplido = false;
        // Selects kit rows whose component is cArt with presentation iPres; columns 0 and 1 are
        // the kit's own article and presentation.
        String cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = ? AND fiKtsComPresentacion =" + iPres ;
        Cursor ckit = db.rawQuery(cQ, new String[]{cArt});
        if (ckit.moveToFirst()) {
            do {
                 cArtKit = ckit.getString(0);
                 iPresKit = ckit.getInt(1);
                 //controlo que me defina el kit
                 String cQuery8 = "SELECT * FROM ESTCLI " +
                         " WHERE fcEstArt = ?" +
                         " AND  fiEstPre = " + iPresKit +
                         " AND fcEstFecha BETWEEN ? AND ?" +
                         " AND fcEstCli = ? " +
                         " AND fiEstDE = " + piDE +
                         " And fdEstCan > 0 ";
                 // The date bounds are bound as text, so they must share the format stored in
                 // fcEstFecha.
                 Cursor cEstCli2 = db.rawQuery(cQuery8, new String[]{cArtKit, cFecha1, cFecha2, pcCodCli});
                 if (cEstCli2.moveToFirst()) lCumplido = true;
                 if (!lCumplido) {
                    if (!cEstCli2.moveToFirst()) {
                        if (dObjCon < 100) {

                            String cQuery9 = "SELECT L.fcArticulo " +
                                    "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                    "WHERE L.fcArticulo = ?" +
                                    " AND L.fiPress = " + iPresKit +
                                    " AND L.fcPed = C.fcPedido " +
                                    " AND C.fcCliente = ? " +
                                    " AND C.fiDE = " + piDE +
                                    " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                            // Only sales orders (fcTipoDoc 'V') with a positive quantity for the
                            // kit count.
                            Cursor cPedLin = db.rawQuery(cQuery9, new String[]{cArtKit, pcCodCli});
                            if (cPedLin.moveToFirst())
                                lCumplido = true;
                            else {

                                lCumplido = false;
                            }
                            cPedLin.close();
                        }
                    }
                }
                 cEstCli2.close();
            } while (ckit.moveToNext());
        }
        ckit.close();

        return lCumplido;
    }

        /**
         * Looks for any article that shares a barcode with cArt and iPres, including that article
         * itself. It returns true as soon as one of them meets the objective through customer
         * sales in range, through a kit via EstaEnUnKit or, when dObjCon is below 100, through a
         * sales order. Both loops stop at the first success, and no barcodes gives false.
         */
        private boolean MismoEAN (String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        String cQuery1 = "";
  
        boolean lCumplido = false;
        String cCodBar = "";
        String cArtEAN = "";
        int iPresEAN = 0;

        String cQ1 = "SELECT fcBarrCod" +
                               "	FROM CODBARR" +
                               "	WHERE fcBarrArt = ? " +
                               "AND fiBarrPrese = " + iPres;

        // Selects every barcode stored for the candidate article and presentation.
        Cursor c1 = db.rawQuery(cQ1, new String[]{cArt});
        if (c1.moveToFirst()) {
            do {
                cCodBar = c1.getString(0);
                String cQ2 = "SELECT fcBarrArt, fiBarrPrese" +
                                          "	FROM CODBARR" +
                                          "	WHERE TRIM(fcBarrCod) = ?";
                // Barcodes are compared trimmed, so padding does not split articles that share a
                // code.
                Cursor c2 = db.rawQuery(cQ2, new String[]{cCodBar.trim()});

                if (c2.moveToFirst()) {
                    do {
                        cArtEAN = c2.getString(0);
                        iPresEAN = c2.getInt(1);

// 					ESCOJO LOS ARTICULOS DE  ESTCLI	
 					cQuery1 = ("SELECT * FROM ESTCLI" +
									" WHERE fcEstArt = ?" +
									" AND  fiEstPre = " + iPresEAN +
									" AND fcEstFecha BETWEEN ? AND ?" +
									" AND fcEstCli = ? " +
									" AND fiEstDE = " + piDE +
									" And fdEstCan > 0 ");
    			    Cursor cEstCli1 = db.rawQuery(cQuery1, new String[]{cArtEAN, cFecha1, cFecha2, pcCodCli});
 						if (cEstCli1.moveToFirst()) lCumplido = true;

                        // EstaEnUnKit is tried before orders, so a kit sale is enough even when
                        // dObjCon is 100 or more.
                        if (!lCumplido) lCumplido = EstaEnUnKit( cArtEAN,	iPresEAN, cFecha1, cFecha2, dObjCon);
 						
                        // si no me lo encuentra en ESTCLI
                        if (!lCumplido) {
                            if (!cEstCli1.moveToFirst()) {
                                if (dObjCon < 100) {

                                    cQuery1 = "SELECT L.fcArticulo " +
                                    						 	 "FROM PEDIDOSLIN L, PEDIDOSCAB C " +
	                                						 	 "WHERE L.fcArticulo = ?" +
	                                							 " AND L.fiPress = " + iPresEAN +
	                                							 " AND L.fcPed = C.fcPedido " +
	                                							 " AND C.fcCliente = ? " +
	                                 							 " AND C.fiDE = " + piDE +
	                                 							 " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";

                                    // Same sales-order test as in Llenalist, applied to the
                                    // article that shares the barcode.
                                    Cursor cPedLin = db.rawQuery(cQuery1, new String[]{cArtEAN, pcCodCli});
                                    if (cPedLin.moveToFirst()) {
                                        lCumplido = true;
                                    }else{
                                        lCumplido = false;
                                    }
                                    cPedLin.close();
                                }
                            }
                        }
                        cEstCli1.close();
                    } while ((c2.moveToNext()) && (!lCumplido));
                }
                c2.close();
            } while ((c1.moveToNext()) && (!lCumplido));
        }
        c1.close();
        return lCumplido;
    }
}
