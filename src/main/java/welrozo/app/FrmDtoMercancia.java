/*
 * Builds a goods-discount for an existing order from a list of articles. The user picks each
 * article by typed code, autocomplete, catalogue search or barcode/EAN scan, and fills quantity
 * and price in ArtiDialogFragment. Each accepted line becomes a TmpNewArt row with fiTmpTip 17,
 * and the list and running total are rebuilt from those rows after every change. On leaving,
 * TestFinal compares the total (quantity × price) with a band around the base passed to
 * newInstance; if accepted, GrabaLinDtoMer turns every temporary row into a PedidosLin insert and
 * updates stock. newInstance must run first, because onCreateView reads the static fields it
 * fills.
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
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.AutoCompletaAdapter;
import welrozo.adapters.LinPedListAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedENV;
import welrozo.bbdd.GestorPedIVA;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpNew;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.Residuos;
import welrozo.beans.TmpONE;
import welrozo.uti.ArtiDialogFragment;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoEAN;

/**
 * Implements three dialog callbacks. ArtiDialogFragment hands back the edited line through
 * setOnSubmitListener(String, PedidosLin, ...). DialogoEAN hands back a parsed long scan through
 * setOnSubmitListener(String, TmpONE, int). DialogoBarras hands back the chosen article through
 * setDevolver when one barcode matches several articles.
 */
public class FrmDtoMercancia extends Fragment  implements ArtiDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener {

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorAgente  gestorAGE;
    private GestorGeneral gestorGEN;
    private GestorPedCAB  gestorPEDCAB;
    private GestorPedLIN  gestorPEDLIN;
    private GestorPedIVA  gestorPEDIVA;
    private GestorPedENV  gestorPEDENV;
    private GestorArt     gestorART;
    private GestorCliente gestorCLI;
    private GestorAuditoria gestorAUDI;
    private GestorTmpONE    gestorONE;
    private GestorAlmacen   gestorALMA;
    private GestorAlmaWW    gestorALMAWW;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorAlmacenTRZ   gestorALMATRZ;
    private GestorAlmaWWTRZ    gestorALMAWWTRZ;
    private GestorTmpNew gestorTmpNewArt;
    private GestorResiduos gestorTR;

    private Agente       oAgente;
    private Articulo     oArticulo = null;
    private Articulo     oArtEnv;
    private General      oGeneral;
    private PedidosCab   oPedidosCab;
    private Cliente      oCliente;
    private PedidosLin   oPedidosLin;
    private TmpONE       oTmpONE;
    private Residuos     oResiduos;
    /**
     * Holds the answer from AvisoYN (true for SI, false for NO). DialogoLin reads it straight
     * after AvisoYN returns.
     */
    private boolean plResul = false;

    private static String pcshEmpresa;
    private static String pcshDelegacion;
    private String pcUsuVAR;
    private String pcDocDoc;
    private String pcGenFun;
    private String pcTipoTRZ;
    private String pcTipoDocu;

    /**
     * Values of the line before editing, passed to ArtiDialogFragment. DialogoLin always zeroes
     * them, because this screen only creates new lines.
     */
    int piUndAntes;
    /**
     * Outputs of fxTamC. LineaPREX resets both to 0 before calling it and then writes them to
     * fdTamU and fdTamC.
     */
    private float pdTamU;
    private float pdTamC;
    float pdCanAntes;
    float pdPreAntes;
    float pdDtoAntes;
    String pcRecuAntes;

    /**
     * Records which entry field last took focus: 1 for the article field and 2 for the
     * presentation field.
     */
    private int piFoco;
    /**
     * True only when the article was confirmed through PulsaOK (the OK button or an autocomplete
     * pick). The Enter-key and focus-loss paths set it to false. It reaches the dialog as
     * plValidadoBoton.
     */
    private boolean plPulsaOK = false;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;


    TextView tvBase;
    TextView etBase;
    EditText etAplicar, etDife, etCalculado, etPrese;
    LinearLayout lyimportes, linearLayout2,lytitulo;


    private String         pcCodArt,pcPrese;
    /**
     * Rows shown in lvLineas. CargarLineasPed clears it and refills it from the type-17 TmpNewArt
     * rows every time it runs.
     */
    private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<>();
    /**
     * Every article row loaded once by autocomplet to feed the autocomplete adapter. It is only
     * appended to, so a second call to autocomplet would add duplicates.
     */
    private final ArrayList<Articulo> lista_art =  new ArrayList<>();
    AutoCompleteTextView etArticulo;
    private boolean plYaArti;
    /**
     * Set to true by the barcode paths (LocalizadoArt and the EAN "LeeBarras" result) and passed
     * to the line dialog as plBarras, together with pcAgruBarras from the matching barcode row.
     */
    private boolean plBarras=false;
    private String  pcAgruBarras;

    private boolean plshServicioGPS;
    private boolean plSimple;
    /**
     * These static fields are filled by newInstance and read by onCreateView and the save code.
     * They are static, so every instance of this fragment sees the values from the most recent
     * newInstance call.
     */
    private static String pcShPedido;
    private static String pcShSerie;
    private static int piShEjer;
    private static int piShCentro;
    private static int piShEmisor;
    private static float pdShNumero;
    /**
     * Discount base this screen must reach: shown in etAplicar and used as the centre of the
     * acceptance band in CalculoRegalo and TestFinal.
     */
    private static int piDE;
    private static float pdBaseDTOMER;
    private static float pdXXBase;

    private String[]  pcNomAgru;



    ArtiDialogFragment   ArtiDialogo;
    DialogoEAN           EANDialogo;
    DialogoBarras        BarrDialogo;

    private static String pcCliente;
    private static String pcShLicencia;
    ImageButton  ImgBlupa;
    ListView     lvLineas;
    Button       btnOK,btnCancelar,btnLotProm, btnFicha, btnEstado, btnAgruprom;
    private int  piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm;
    /**
     * Negotiation table number of the client. When it is 0, TestArticulo skips the
     * negotiated-article check entirely.
     */
    private int  piTabNego=0;
    /**
     * True while a DialogoEAN or DialogoBarras is open. It stops the article field's focus-loss
     * handler from reporting "Articulo inexistente" for the raw scan still in the field. The
     * dialog callbacks reset it.
     */
    private boolean   plTesteandoEAN;

    private Dialog    customDialog  = null;


    /**
     * Creates the fragment and copies the order key, client, DE and the two amounts from the
     * bundle into static fields. With a null bundle nothing is copied and the statics keep earlier
     * values. "Terminal" arrives as a string and is parsed to an int, so a non-numeric value
     * throws NumberFormatException out of this method.
     */
    public static Fragment newInstance(Bundle arguments, int position){
        FrmDtoMercancia page = new FrmDtoMercancia();
        if (arguments != null) {
            page.setArguments(arguments);
            pcShPedido =arguments.getString("Pedido");
            pcShSerie  =arguments.getString("Serie");
            piShEjer   =arguments.getInt("Ejercicio");
            piShCentro =arguments.getInt("Centro");
            piShEmisor =Integer.parseInt(arguments.getString("Terminal"));
            pdShNumero =arguments.getFloat("Numero");
            pcCliente  =arguments.getString("Cliente");
            piDE         =arguments.getInt("DE");
            pdBaseDTOMER =arguments.getFloat("BaseDTOMER");
            pdXXBase     =arguments.getFloat("XXBase");
        }

        return page;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen in a fixed order. It binds the views, opens the database, reads
        // preferences, creates the Gestor helpers, then loads the general record and the agent,
        // order header and client. Only then does it attach the field listeners and the
        // autocomplete, because both call into gestorART and gestorONE. It ends by showing the
        // type-17 rows already stored.
        View view = inflater.inflate(R.layout.pantalla_lineas, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        btnLotProm = (Button) view.findViewById(R.id.btnLotProm);
        btnFicha   = (Button) view.findViewById(R.id.btnFicha);
        btnEstado  = (Button) view.findViewById(R.id.btnEstad);
        btnAgruprom= (Button) view.findViewById(R.id.btnAgruprom);
        // The shared lines layout carries order buttons this screen doesn't use. They are hidden,
        // the totals panel and title row are shown, and linearLayout2 is hidden.
        btnAgruprom.setVisibility(View.GONE);
        btnLotProm.setVisibility(View.GONE);
        btnFicha.setVisibility(View.GONE);
        btnEstado.setVisibility(View.GONE);
        btnOK= view.findViewById(R.id.btnOK);
        btnCancelar= view.findViewById(R.id.btnCancelar);
        lyimportes= view.findViewById(R.id.lyimportes);
        lyimportes.setVisibility(View.VISIBLE);
        linearLayout2= view.findViewById(R.id.linearLayout2);
        linearLayout2.setVisibility(View.GONE);
        lytitulo= view.findViewById(R.id.lytitulo);
        lytitulo.setVisibility(View.VISIBLE);
        tvBase       = view.findViewById(R.id.tvBase);
        etAplicar    = view.findViewById(R.id.etAplicar);
        etBase       = view.findViewById(R.id.etBase);
        etDife       = view.findViewById(R.id.etDife);
        etCalculado  = view.findViewById(R.id.etCalculado);
        etArticulo   = view.findViewById(R.id.autocomplete_region);
        etPrese      = view.findViewById(R.id.etPrese);
        ImgBlupa     = view.findViewById(R.id.btnbuscar);
        lvLineas     = view.findViewById(R.id.lvlineas);

        tvBase.setVisibility(View.VISIBLE);
        etBase.setVisibility(View.VISIBLE);

        // etBase shows the source base (pdXXBase) and etAplicar the discount to reach
        // (pdBaseDTOMER); both are read-only. Commas are replaced by dots so the text stays in the
        // dotted form the other totals use.
        etBase.setText(MdShared.fFormataVer( pdXXBase,2).replace(",","."));
        etBase.setEnabled(false);
        etAplicar.setText(MdShared.fFormataVer( pdBaseDTOMER,2).replace(",","."));
        etAplicar.setEnabled(false);
        etCalculado.setEnabled(false);
        etDife.setEnabled(false);
        // Placeholders until CargarLineasPed calls Acumula, which overwrites both with the real
        // total and the difference.
        etCalculado.setText("0.0");
        etDife.setText("0.0");

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not simply close the screen. It runs TestFinal, which may save the
                // lines and finish, or ask for confirmation first.
                TestFinal();
            }
        });

        ImgBlupa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consultaArticulos();
            }
        });

        // The setup chain stops at the first failure. Without a database, no gestor, record or
        // listener is set up. If CargaGenerales or CargaAgente fails, the decimals, document codes
        // and piTabNego keep their defaults (0 or null).
        if (AbrirBD()) {

            leeParametros();
            CargaGestores();

            if (CargaGenerales()) {
                if (CargaAgente()) {
                    piTabNego = oCliente.getTabNego();
                    piDeciCan = oGeneral.getDeciCan();
                    pcDocDoc = oPedidosCab.getDocDoc();
                    pcGenFun = oGeneral.getFun();
                    // Keeps the single character at index 12 of the general Fun string. It is
                    // passed to the line dialog as pcTipoTRZ.
                    pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                    pcTipoDocu = oPedidosCab.getTipoDoc();
                    pcUsuVAR = oAgente.getVAR();
                    piAgAlm = oGeneral.getAgAlm();
                    piAgBas = oGeneral.getAgBas();
                    piAgLog = oGeneral.getAgLog();
                    piAgCom = oGeneral.getAgCom();
                    piAgCsm = oGeneral.getAgCsm();
                    piDeciPre=oGeneral.getDeciPre();
                    piDeciDto=oGeneral.getDeciDto();
                }
            }

            eventosEDIT();
            autocomplet();
            etArticulo.requestFocus();
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is disabled before PulsaOK runs, so further taps are ignored while
                // the lookup and dialog start. MdShared.DormirBoton is then given the button.
                btnOK.setEnabled(false);
                PulsaOK();
                MdShared.DormirBoton(btnOK);
            }
        } );

        // onCreateView never clears TmpNewArt. Type-17 rows left in the table are listed, and
        // counted in the total, as soon as the screen opens.
        CargarLineasPed();

        return view;
    }

    /**
     * Closes the database and its helper, then finishes the host activity with RESULT_OK. Nothing
     * in this fragment may touch db after this call.
     */
    private void Final() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
    /**
     * Handles two request codes. Request 1 comes from the article search (FrmConArtVenta) and
     * loads the chosen article. Request 3 comes from the FrmMensaje confirmation raised by
     * TestFinal; RESULT_OK there saves the lines and closes the screen. Request 2, the over-limit
     * notice, is not handled, so the screen stays open for the user to change lines.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent burrito) {
        super.onActivityResult(requestCode, resultCode, burrito);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The search screen returns the article code and presentation as extras "codigo"
                // and "prese". Both are kept in pcCodArt and pcPrese, which TestArticulo and its
                // messages read.
                pcCodArt = burrito.getExtras().get("codigo").toString();
                pcPrese  = burrito.getExtras().get("prese").toString();
                oArticulo = gestorART.leeArt(pcCodArt, pcPrese, true);
                if (oArticulo != null) {
                    if (TestArticulo()) {
                        // The search result opens the line dialog directly once the negotiation
                        // check passes. There is no extra existence check through the entry
                        // fields.
                        DialogoLin("", "0",0,0);
                    }
                }else{

                    Intent intent = new Intent(getActivity(), FrmMensaje.class);
                    intent.putExtra("titulo", "AVISO");
                    intent.putExtra("tv1", "Articulo inexistente");
                    // The presentation is shown with three digits, so "7" becomes "007". A
                    // non-numeric prese here throws NumberFormatException.
                    intent.putExtra("tv2", pcCodArt + "/" + String.format(Locale.getDefault(),"%03d",Integer.parseInt(pcPrese)));
                    intent.putExtra("tv3", "");
                    intent.putExtra("Ventana", "FrmDtoMercancia");
                    startActivity(intent);

                    pcCodArt="";
                    pcPrese="0";
                }
            }
        }
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                GrabaLinDtoMer();
                Final();
            }
        }
    }


    /**
     * Opens the article search for result with request code 1. The agent's VAR string, the
     * document type, the quantity decimals and the client's negotiation table filter and format
     * what the search shows. onActivityResult picks up the choice.
     */
    public void consultaArticulos() {
        try {

            Intent miIntent = new Intent(getActivity(), FrmConArtVenta.class);
            miIntent.putExtra("proveedor", "");
            miIntent.putExtra("agevar", oAgente.getVAR());
            miIntent.putExtra("tipo", oPedidosCab.getDocDoc());
            miIntent.putExtra("decican", oGeneral.getDeciCan());
            miIntent.putExtra("presentaciones", "");
            miIntent.putExtra("Tabnego", piTabNego);
            startActivityForResult(miIntent, 1);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ConsultaArticulos() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies pcCodArt and pcPrese into the entry fields, then applies the only rule checked here.
     * When the client has a negotiation table, the article must be negotiated. A rejected article
     * raises an FrmMensaje notice, clears the article field and returns false. Any exception also
     * returns false, so callers run Limpia instead of opening the line dialog.
     */
    public boolean TestArticulo(){
        try {

            etArticulo.setText(pcCodArt);
            etPrese.setText(pcPrese);

            String cMensa = "";
            if (piTabNego != 0) {
                if (!SiNegociado(pcCodArt, pcPrese)) {
                    cMensa = "(No Negociado)";
                }
            }

            if (!cMensa.trim().equals("")) {

                Intent intent = new Intent(getActivity(), FrmMensaje.class);
                intent.putExtra("titulo", "AVISO");
                intent.putExtra("tv1", "Articulo no gestionable");
                intent.putExtra("tv2", pcCodArt + "/" + String.format(Locale.getDefault(),"%03d",Integer.parseInt(pcPrese)));
                intent.putExtra("tv3", gestorART.leeDescripcion(pcCodArt, Integer.parseInt(pcPrese)));
                intent.putExtra("Ventana", "FrmDtoMercancia");
                startActivity(intent);

                etArticulo.setText("");

                return false;

            }

        }catch(Exception e){
            Toast.makeText(getActivity(), "TestArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    /**
     * Decides whether an article is covered by negotiation table piTabNego. It reads the article's
     * family, subfamily, division, group, manufacturer, brand and section. It then tries the
     * NegoLin levels 1 to 8 in order and stops at the first that has rows. The matching level
     * builds an 80-character key, and a NegoExc row with that key and this article cancels the
     * match. The result is false when the article is missing or a query fails.
     */
    private boolean SiNegociado(String cArticulo,String cPress) {
        int iPress=0;
        int iDivi=0;
        int iFam=0;
        int iSubf=0;
        int iGru=0;
        int iMarca=0;
        int iFab=0;
        int iSecc=0;

        boolean lArtNego=false;
        boolean lExiste=false;
        String cQuery;
        String cClaExc;
        int iNum;

        try {
            iPress=Integer.parseInt(cPress);
            // The presentation is parsed and concatenated into the SQL, while the article code
            // goes in as a bound argument padded by MdShared.LPAD to width 15. A non-numeric
            // cPress fails the parse and is treated as a missing article.
            cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + String.valueOf(iPress);
            Cursor rdr = db.rawQuery(cQuery, new String[]{MdShared.LPAD(cArticulo,15)});
            if (rdr.moveToFirst()) {
                // If several rows match, the loop keeps the classification of the last one.
                do {
                    lExiste = true;
                    iDivi   = rdr.getInt(2);
                    iFam    = rdr.getInt(0);
                    iSubf   = rdr.getInt(1);
                    iGru    = rdr.getInt(3);
                    iMarca  = rdr.getInt(5);
                    iFab    = rdr.getInt(4);
                    iSecc   = rdr.getInt(6);
                }  while  (rdr.moveToNext());
            }
            rdr.close();

        }catch(Exception e){
            Toast.makeText(getActivity(), "SiNegociados() " + e.getMessage(), Toast.LENGTH_LONG).show();
            lExiste=false;
        }

        if (lExiste==true) {
            try {

                // Default key of 80 spaces. The level checks below overwrite it with a key that
                // has the matched value at a fixed offset.
                cClaExc=MdShared.Repite(" ",80);

                cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = ? AND NegoLin.fiNegPres = " + String.valueOf(iPress);
                iNum=ExecuteScalar(cQuery, new String[]{MdShared.LPAD(cArticulo,15)});
                if (iNum>0) {
                        // Level 1 is an exact article and presentation. The key is the padded code
                        // (15) + the presentation as 4 digits + 61 spaces = 80, for example
                        // presentation 3 gives "...0003" followed by spaces.
                        cClaExc    = MdShared.LPAD(cArticulo, 15) + String.format(Locale.getDefault(), "%04d", iPress)+MdShared.Repite(" ",61);
                        lArtNego   = true;
                }

                if (lArtNego==false) {
                    // The second level-1 test looks for a row with the literal presentation value
                    // 1000 instead of the article's own one. Its key carries "1000" in the same
                    // 4-character slot.
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = ? AND NegoLin.fiNegPres = 1000";
                    iNum=ExecuteScalar(cQuery, new String[]{MdShared.LPAD(cArticulo,15)});
                    if (iNum>0) {
                            cClaExc = MdShared.LPAD(cArticulo, 15) + "1000" + MdShared.Repite(" ",61);
                            lArtNego = true;
                    }
                }


                if (lArtNego==false) {
                    // Level 2 matches on division alone. The key has 19 spaces, the division as 3
                    // digits, then 58 spaces; division 5 gives "005" at offset 19.
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(),"%d",iDivi);
                    iNum=ExecuteScalar(cQuery);
                    if (iNum>0) {
                            cClaExc    = MdShared.Repite(" ",19) + String.format(Locale.getDefault(),"%03d",iDivi) + MdShared.Repite(" ",58);
                            lArtNego   = true;
                    }
                }

                if (lArtNego==false) {
                    // Level 3 matches on family and subfamily together. The key places the family
                    // as 4 digits and the subfamily as 3 digits at offset 22, for example family
                    // 12 and subfamily 4 give "0012004".
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam) + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(),"%d",iSubf)  ;
                    iNum=ExecuteScalar(cQuery);
                    if (iNum>0) {
                        cClaExc    = MdShared.Repite(" ",22) +String.format(Locale.getDefault(),"%04d",iFam) +String.format(Locale.getDefault(),"%03d",iSubf)  + MdShared.Repite(" ",51);
                        lArtNego   = true;
                    }
                }

                if (lArtNego==false) {
                    // Level 4 matches on family alone, using the same 4-digit slot at offset 22 as
                    // level 3 but leaving the subfamily positions blank.
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam)  ;
                    iNum=ExecuteScalar(cQuery);
                    if (iNum>0) {
                        cClaExc    = MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) +MdShared.Repite(" ",54);
                        lArtNego   = true;
                    }
                }

                if (lArtNego==false) {
                    // Level 5 matches on group (3 digits at offset 29). Levels 6, 7 and 8 follow
                    // with section (3 digits at offset 32), manufacturer (4 digits at offset 35)
                    // and brand (3 digits at offset 38).
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(),"%d",iGru);
                    iNum=ExecuteScalar(cQuery);
                    if (iNum>0) {
                        cClaExc    = MdShared.Repite(" ",29) + String.format(Locale.getDefault(),"%03d",iGru) +MdShared.Repite(" ",48);
                        lArtNego   = true;
                    }
                }

                if (lArtNego==false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(),"%d",iSecc);
                    iNum=ExecuteScalar(cQuery);
                    if (iNum>0) {
                        cClaExc    = MdShared.Repite(" ",32) + String.format(Locale.getDefault(),"%03d",iSecc) +MdShared.Repite(" ",45);
                        lArtNego   = true;
                    }
                }

                if (lArtNego==false) {
                        cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(),"%d",iFab);
                        iNum=ExecuteScalar(cQuery);
                        if (iNum>0) {
                            cClaExc    = MdShared.Repite(" ",35) + String.format(Locale.getDefault(),"%04d",iFab)+ MdShared.Repite(" ",42);
                            lArtNego   = true;
                        }
                }

                if (lArtNego==false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(),"%d",iMarca);
                    iNum=ExecuteScalar(cQuery);
                    if (iNum>0) {
                        cClaExc    = MdShared.Repite(" ",38) + String.format(Locale.getDefault(),"%03d",iMarca)+ MdShared.Repite(" ",39);
                        lArtNego   = true;
                    }
                }

                // Exclusions apply only after a level has matched. An article with no matching
                // level stays not negotiated without this lookup.
                if (lArtNego==true) {
                    cQuery    = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = ? AND NegoExc.fcNegExcCodigo = ? AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(),"%04d",iPress);
                    // The exclusion key is "A" plus the first 79 characters of cClaExc, so it
                    // stays 80 characters long. Any matching NegoExc row for this article and
                    // presentation turns the result back to false.
                    iNum=ExecuteScalar(cQuery, new String[]{"A" + cClaExc.substring(0, 79), MdShared.LPAD(cArticulo,15)});
                    if (iNum > 0) {
                        lArtNego = false;
                    }
                }

            }catch (Exception e){
                Toast.makeText(getActivity(), "SiNegociado() " + e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
        }else{
            return false;
        }

        return lArtNego;
    }

    /**
     * Wires the two entry fields. Each path resolves the article by code and presentation, moves
     * focus to the presentation field when the article has presentations, and otherwise opens the
     * line dialog through TestArticulo. An unknown article produces a notice and Limpia. The
     * article field's Enter path also sends codes longer than 7 characters to the barcode reader.
     */
    public void eventosEDIT() {

        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                try {

                    // The lookup runs only when the field loses focus with text in it and plYaArti
                    // is false. Every other focus change, including losing focus while empty,
                    // falls to the else branch.
                    if (hasFocus == false && plYaArti == false && !etArticulo.getText().toString().trim().equals("")) {

                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {

                            // An article with presentations cannot be resolved with the default
                            // "000", so focus moves to etPrese and that field's handlers finish
                            // the lookup.
                            if (TienePrese(etArticulo.getText().toString())==true) {

                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();

                            } else {

                                // An article without presentations is pinned to presentation "000"
                                // and the field is made unfocusable. The line dialog opens with
                                // plPulsaOK false, marking this as an entry not made with the OK
                                // button.
                                etPrese.setFocusable(false);
                                etPrese.setText("000");

                                pcCodArt = etArticulo.getText().toString();
                                pcPrese  = etPrese.getText().toString();
                                plPulsaOK = false;
                                if (TestArticulo()) {
                                    DialogoLin("", "",0,0);
                                }else{
                                    Limpia();
                                }
                            }

                        }else{
                            // A code that isn't found with presentation "000" but has
                            // presentations is sent on to the presentation field. Otherwise a miss
                            // is reported, unless a scan dialog is open (plTesteandoEAN).
                            if(etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())==true){
                                etArticulo.setNextFocusDownId(R.id.etPrese);
                            }else if (plTesteandoEAN == false) {
                                AVISOMENSAJE("Articulo inexistente", "", "");
                                Limpia();
                            }

                        }

                    } else {

                        // On gaining focus, or losing it while empty, the field becomes the
                        // current one. An empty field also clears the TmpONE scratch data and sets
                        // the keyboard type for the next entry.
                        piFoco  = 1;
                        plYaArti = false;

                        if (etArticulo.getText().toString().trim().equals("")){
                            gestorONE.Acerado();

                            // The character at index 6 of the general Plus string picks the
                            // keyboard. "0" asks for a 12-key numeric pad, anything else a text
                            // keyboard. When FrmStart.lshEan is set, the input type stays text and
                            // only the raw pad is switched.
                            if (FrmStart.lshEan==false){
                                if(oGeneral.getPlus().substring(6,7).equals("0")){
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                }else{
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            }else{
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if(oGeneral.getPlus().substring(6,7).equals("0")){
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                }
                            }
                        }
                    }

                } catch (Exception e) {

                    Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Enter on the article field runs the same lookup as focus loss, with two extra fallbacks
        // when the code isn't found as an article. An article with presentations moves to etPrese,
        // and text longer than 7 characters is treated as a scanned barcode.
        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                try {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {

                            if (!etArticulo.getText().toString().trim().equals("")) {

                                if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {

                                    if (TienePrese(etArticulo.getText().toString())==true) {

                                        etPrese.setFocusableInTouchMode(true);
                                        etPrese.setFocusable(true);
                                        etPrese.requestFocus();

                                    } else {

                                        etPrese.setFocusable(false);
                                        etPrese.setText("000");

                                        pcCodArt = etArticulo.getText().toString();
                                        pcPrese = etPrese.getText().toString();

                                        plPulsaOK = false;

                                        if (TestArticulo()) {
                                            DialogoLin("", "",0,0);
                                        }else{
                                            Limpia();
                                        }

                                    }

                                } else {

                                    if (TienePrese(etArticulo.getText().toString())==true) {

                                        etArticulo.setNextFocusDownId(R.id.etPrese);

                                        etPrese.setFocusableInTouchMode(true);
                                        etPrese.setFocusable(true);
                                        etPrese.requestFocus();

                                    }else if (etArticulo.getText().toString().trim().length()>7){
                                        LeidoScan(etArticulo.getText().toString().trim());
                                    }else {

                                        AVISOMENSAJE("Articulo inexistente", "", "");
                                        Limpia();

                                    }

                                }

                                // The Enter key is consumed only when the field had text. An empty
                                // field lets the event pass through so default Enter handling
                                // still applies.
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "etArticulo " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                // The keyboard request is posted to run after the focus change completes, so the
                // soft keyboard opens for etPrese each time focus moves there.
                etPrese.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                // Losing focus with an article code present resolves the code with the typed
                // presentation. Gaining focus only records piFoco = 2.
                if (hasFocus == false && plYaArti == false && !etArticulo.getText().toString().trim().equals("")) {

                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {

                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();

                        if (TestArticulo()) {
                            DialogoLin("", "",0,0);
                        }else{
                            Limpia();
                        }
                    } else {
                        // This miss shows the notice with no text, unlike the "Articulo
                        // inexistente" used by the other paths.
                        AVISOMENSAJE("", "", "");
                        Limpia();
                    }

                } else {
                    piFoco   = 2;
                    plYaArti = false;
                }
            }
        });


        // Enter in the presentation field confirms the code and presentation pair. The pair is
        // stored and the field is rewritten in three-digit form before the negotiation check, for
        // example "5" becomes "005". Parsing assumes the field is numeric.
        etPrese.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        if (!etArticulo.getText().toString().trim().equals("")) {

                            if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {

                                pcCodArt = etArticulo.getText().toString();
                                pcPrese = etPrese.getText().toString();

                                etPrese.setText(String.format(Locale.getDefault(),"%03d",Integer.parseInt(pcPrese)));

                                if (TestArticulo()) {
                                    DialogoLin("", "",0,0);
                                }else{
                                    Limpia();
                                }
                            } else {
                                AVISOMENSAJE("Articulo inexistente", "", "");
                                Limpia();
                            }
                            return true;

                        }
                    }
                }
                return false;
            }
        });

    }

    /**
     * Loads the article into the shared oArticulo field, which DialogoLin and TestArticulo read
     * afterwards. It returns false when the lookup returns null or throws, leaving oArticulo null
     * in the first case.
     */
    private boolean leeArt(String cCodigo, String cDE){
        try{
            oArticulo=gestorART.leeArt(cCodigo,cDE,true);
            return oArticulo != null;
        }catch(Exception e){
            Toast.makeText(getActivity(), "leeArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Resets entry to the starting state: it clears the TmpONE scratch data through
     * gestorONE.Acerado, empties the article, puts presentation back to "000" and returns focus to
     * the article field. Its own focus handler then runs for an empty field.
     */
    public void Limpia (){
        try{
            gestorONE.Acerado();
            etArticulo.setText("");
            etPrese.setText("000");
            etArticulo.requestFocus();

        }catch(Exception ex){
            Toast.makeText(getActivity(), "limpia()  " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes a scan by length. More than 15 characters opens DialogoEAN. Exactly 8, 12, 13 or 14
     * characters is looked up in the CODBARR table. Any other length (9 to 11, or 15) just clears
     * the article field. For example, a 13-digit EAN goes to LeeBarras and a 20-character code
     * goes to the EAN dialog.
     */
    private void LeidoScan(String cLeido) {
        int iLargo=0;
        try {
            iLargo=cLeido.length();
            if (iLargo>15){
                DialogoEAN(cLeido);
            }else{
                if (iLargo==13 || iLargo==8 || iLargo==14 || iLargo==12){
                        LeeBarras(cLeido);
                }else{
                    etArticulo.setText("");
                    etArticulo.requestFocus();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LeidoScan()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Looks up the barcode, padded by MdShared.LPAD to width 15, in CODBARR and counts the
     * matches. Several matches open DialogoBarras so the user can choose. One match opens that
     * article with its presentation as three digits, keeping the row's group in pcAgruBarras. No
     * match shows "Articulo inexistente" and clears entry.
     */
    private void LeeBarras(String cCodigo){
        String cQuery,cArt="" ;
        int iNum=0;
        int iPress=0;

        try {
            pcAgruBarras="";
            String s = MdShared.LPAD(cCodigo,15);
            cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            Cursor rdr = db.rawQuery(cQuery, new String[]{s});
            if (rdr.moveToFirst()) {
                do {
                    cArt = rdr.getString(2);
                    iPress=rdr.getInt(3);
                    pcAgruBarras=rdr.getString(4);
                    iNum++;
                }  while  (rdr.moveToNext());
            }
            rdr.close();
            if (iNum!=0) {
                if (iNum>1) {
                    EligeDialogoBarras(s);
                }else{
                    LocalizadoArt(cArt,String.format(Locale.getDefault(),"%03d",iPress));
                }
            }else{
                AVISOMENSAJE("Articulo inexistente","","");
                Limpia();
            }
        }catch(Exception e){
            Toast.makeText(getActivity(), "LeeBarras() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared end of every barcode path. It stores the article and presentation and flags the entry
     * as barcode-driven, then runs the same lookup, negotiation check and line dialog as typed
     * entry. Any failure ends in Limpia.
     */
    private void LocalizadoArt(String cArt, String cPress) {
        try {
            pcCodArt=cArt;
            pcPrese =cPress;
            plBarras=true;
            if (leeArt(pcCodArt,pcPrese)) {
                if (TestArticulo()) {
                    DialogoLin("", "",0,0);
                }else{
                    Limpia();
                }
            }else{
                AVISOMENSAJE("Articulo inexistente","","");
                Limpia();
            }
        } catch (Exception e) {

            Toast.makeText(getActivity(), "LocalizadoArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the writable database shared by every gestor and dialog on this screen. It returns
     * false with a toast if that fails, which makes onCreateView skip all further setup.
     */
    public boolean AbrirBD(){

        try{

            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }
    /**
     * Reads company, delegation, licence, the GPS-service flag and the simple-list flag from the
     * "parametros" preferences. Missing keys become "" or false. The first three are stored in
     * static fields.
     */
    public void leeParametros() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcshEmpresa=prefe.getString("empresa", "");
        pcshDelegacion=prefe.getString("delegacion", "");
        pcShLicencia=prefe.getString("licencia", "");
        plshServicioGPS=prefe.getBoolean("sdGPS",false);
        plSimple=prefe.getBoolean("simple",false);

    }

    /**
     * Creates one gestor per table over the single db handle. AbrirBD must have succeeded first,
     * because every gestor receives that handle.
     */
    private void CargaGestores() {
        try {
            gestorGEN    = new GestorGeneral(db);
            gestorAGE    = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorPEDIVA = new GestorPedIVA(db);
            gestorPEDENV = new GestorPedENV(db);
            gestorART    = new GestorArt(db);
            gestorCLI    = new GestorCliente(db);
            gestorAUDI   = new GestorAuditoria(db);
            gestorONE    = new GestorTmpONE(db);
            gestorALMA   = new GestorAlmacen(db);
            gestorALMATRZ   = new GestorAlmacenTRZ(db);
            gestorALMAWW    = new GestorAlmaWW(db);
            gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
            gestorAUDIGPS   = new GestorAuditoriaGPS(db);
            gestorTmpNewArt = new GestorTmpNew(db);
            gestorTR        = new GestorResiduos(db);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaGestores()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }
    /**
     * Loads the agent named in the general record, the order header from the static key, and the
     * client with the DE number as a string. It returns true only when the agent exists, so a
     * missing header or client is not caught here.
     */
    private boolean CargaAgente(){
        try {

            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            oPedidosCab=gestorPEDCAB.leePedido(pcShPedido, piShEjer, pcShSerie,piShCentro, piShEmisor,pdShNumero);
            oCliente=gestorCLI.leeCliente(pcCliente,String.format(Locale.getDefault(), "%d",piDE));
            if (oAgente != null) {
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return false;
    }
    /**
     * Counts the rows a query returns by stepping the cursor. A query with no rows gives 0. An
     * exception while stepping gives -1, which callers testing "> 0" treat like no rows.
     */
    public int ExecuteScalar(String cQuery) {
        //valor del número de filas de la query
        int iNum=0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if  (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while  (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        }  catch (Exception ex)  {
            cursor.close();
            return -1;
        }
    }
    /**
     * Same row count as the one-argument version, with bound arguments for the "?" placeholders.
     */
    private int ExecuteScalar(String cQuery, String[] aArgs) {
        int iNum=0;
        Cursor cursor = db.rawQuery(cQuery, aArgs);
        try {
            if  (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while  (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        }  catch (Exception ex)  {
            cursor.close();
            return -1;
        }
    }
    /**
     * Shows a SI/NO dialog and blocks the calling code until it is answered. It blocks by running
     * Looper.loop on the current thread. Each button stores the answer in plResul and posts a
     * message whose handler throws a RuntimeException. That exception ends the nested loop and is
     * swallowed, so the method returns plResul. It must be called on a thread that has a Looper,
     * such as the UI thread.
     */
    public boolean AvisoYN(final String title, final String message, final Context context) {
        try {
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message mesg) {
                    throw new RuntimeException();
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(message);

            alert.setPositiveButton("SI",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.show();
            try {
                Looper.loop();
            } catch (RuntimeException ignored) {}
        }catch(NumberFormatException err){
            Toast.makeText(getActivity(), "AvisoYN()  " + err.getMessage(), Toast.LENGTH_LONG).show();
            return true;
        }
        return plResul;
    }
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Acmesoft)");
        }else{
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

        AlertDialog dialog;
        dialog = builder.create();
        dialog.show();

    }
    public static String fFormataVer(float dNume, int iDeci) {

        String cResul;
        switch (iDeci){
            case 0:
                DecimalFormat formatter0 = null;
                formatter0 = new DecimalFormat("###,##0");
                cResul = formatter0.format(dNume);
                break;
            case 1:
                DecimalFormat formatter1 = null;
                formatter1 = new DecimalFormat("###,##0.0");
                cResul = formatter1.format(dNume);
                break;
            case 2:
                DecimalFormat formatter2 = null;
                formatter2 = new DecimalFormat("###,##0.00");
                cResul = formatter2.format(dNume);
                break;
            case 3:
                DecimalFormat formatter3 = null;
                formatter3 = new DecimalFormat("###,##0.000");
                cResul = formatter3.format(dNume);
                break;
            case 4:
                DecimalFormat formatter4 = null;
                formatter4 = new DecimalFormat("###,##0.0000");
                cResul = formatter4.format(dNume);
                break;
            case 5:
                DecimalFormat formatter5 = null;
                formatter5 = new DecimalFormat("###,##0.00000");
                cResul = formatter5.format(dNume);
                break;
            case 6:
                DecimalFormat formatter6 = null;
                formatter6 = new DecimalFormat("###,##0.000000");
                cResul = formatter6.format(dNume);
                break;
            case 7:
                DecimalFormat formatter7 = null;
                formatter7 = new DecimalFormat("###,##0.0000000");
                cResul = formatter7.format(dNume);
                break;
            case 8:
                DecimalFormat formatter8 = null;
                formatter8 = new DecimalFormat("###,##0.00000000");
                cResul = formatter8.format(dNume);
                break;
            case 9:
                DecimalFormat formatter9 = null;
                formatter9 = new DecimalFormat("###,##0.000000000");
                cResul = formatter9.format(dNume);
                break;
            case 10:
                DecimalFormat formatter10 = null;
                formatter10 = new DecimalFormat("###,##0.0000000000");
                cResul = formatter10.format(dNume);
                break;
            default:
                DecimalFormat formatter = null;
                formatter = new DecimalFormat("###,##0");
                cResul = formatter.format(dNume);
                break;
        }

        return cResul;
    }

    /**
     * Asks gestorART whether the code has presentations, after padding it with MdShared.LPAD to
     * width 10. A failure shows a toast and counts as no presentations.
     */
    private boolean TienePrese(String cCodigo){
        boolean lRes=false;

        try {
            String s = MdShared.LPAD(cCodigo,10);
           lRes=gestorART.TienePrese(s);
        }catch(Exception e){
            Toast.makeText(getActivity(), "PintaArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return  lRes;
    }
    /**
     * Shows an AVISO notice through FrmMensaje without waiting for a result. The Ventana extra
     * tells that screen which caller opened it.
     */
    private void AVISOMENSAJE(String cMensaje, String cMensaje2, String cMensaje3) {
        Intent intent = new Intent(getActivity(), FrmMensaje.class);
        intent.putExtra("titulo", "AVISO");
        intent.putExtra("tv1", cMensaje);
        intent.putExtra("tv2", cMensaje2);
        intent.putExtra("tv3", "");
        intent.putExtra("Ventana", "FrmDtoMercancia");
        startActivity(intent);
    }

    private String NombreAgru(int   iAgru,int iAgruGen,String cNomDef  ) {
        String cRes;
        if (iAgru==0) {
            iAgru=iAgruGen;
        }

        if (iAgru==0) {
            cRes=cNomDef;
        }else{
            try {
                if (pcNomAgru[iAgru].trim().equals("")) {
                    cRes = cNomDef ;
                }else{
                    cRes = pcNomAgru[iAgru];
                }
            }catch (Exception e) {
                cRes = cNomDef;
            }
        }
        return cRes;
    }
    private void CargaAgrupaciones() {
        String cQ;
        int iCod;
        try {
            pcNomAgru= new String[10];
            cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor rdr1 = db.rawQuery(cQ, null);
            if (rdr1.moveToFirst()) {
                do {
                    iCod=rdr1.getInt(0);
                    if (iCod<100) {
                        pcNomAgru[iCod] = rdr1.getString(1);
                    }
                }  while  (rdr1.moveToNext());
            }
            rdr1.close();

        }catch(Exception e){
            return;
        }
    }

    /**
     * Parses an integer after turning commas into dots. Any text that is not a whole number gives
     * 0, for example "1,5" becomes "1.5", fails the parse and returns 0.
     */
    private int StringToInteger(String cValor){

        int iRes;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch(NumberFormatException e) {
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Confirms the typed article. A known code and presentation go through TestArticulo to the
     * line dialog, with plPulsaOK true. An unknown code longer than 7 characters is treated as a
     * scan. A shorter one gets the "Articulo inexistente" notice and a reset.
     */
    public void PulsaOK() {
        try {
            if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {

                pcCodArt = etArticulo.getText().toString();
                pcPrese = etPrese.getText().toString();
                plPulsaOK = true;

                if (TestArticulo()) {
                    DialogoLin("", "",0,0);
                }else{
                    Limpia();
                }
            } else {
                if (etArticulo.getText().toString().trim().length()>7){
                    LeidoScan(etArticulo.getText().toString().trim());
                }else{
                    AVISOMENSAJE("Articulo inexistente", "", "");
                    Limpia();
                }
            }

        }catch(Exception e){
            Toast.makeText(getActivity(), "PulsaOK()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens ArtiDialogFragment for a new discount line for oArticulo. First it can stop: an
     * inactive article needs a SI answer, and unfinished traceable reloads always block. It then
     * loads the dialog with the shared db, the gestores, the article, the header, the client, the
     * agent and the general records, with promotion and rental features switched off and the
     * discount-goods mode on. The dialog's answer arrives in setOnSubmitListener.
     */
    private void DialogoLin(String cSRCD,String cModi,int iLin,int iSubl){
        boolean lContinua;
        String cTienePrese="0";
        String  cNoVendido="0";

        try {

            lContinua=true;
            // Situation 0 marks the article inactive. AvisoYN blocks until the user answers, and
            // only SI lets the line continue.
            if (oArticulo.getSituacion()==0){
                AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?",getActivity());
                if (!plResul){
                    lContinua=false;
                }
            }

            // When RecargasNOPreparadas reports a mismatch, a dialog is shown and the line is
            // refused whatever button is pressed.
            if (RecargasNOPreparadas()) {
                AvisoYN(oArticulo.getDes(), "", getActivity());
                lContinua=false;
            }

            if (lContinua) {

                ArtiDialogo = new ArtiDialogFragment();
                ArtiDialogo.mListener = this;
                ArtiDialogo.setCancelable(false);

                ArtiDialogo.plshServicioGPS  = plshServicioGPS;
                ArtiDialogo.plDtoMercancia = true;

                if (TienePrese(oArticulo.getCodigo())==true) {
                    cTienePrese="1";
                }
                ArtiDialogo.db = db;

                ArtiDialogo.gestorOFERTA = null;
                ArtiDialogo.gestorPROMEXT= null;
                ArtiDialogo.gestorAUDI   = gestorAUDI;
                ArtiDialogo.gestorALMA   = gestorALMA;
                ArtiDialogo.gestorALMAWW = gestorALMAWW;
                ArtiDialogo.gestorONE    = gestorONE;
                ArtiDialogo.gestorAUDIGPS= gestorAUDIGPS;
                ArtiDialogo.gestorALMATRZ= gestorALMATRZ;
                ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
                ArtiDialogo.gestorRENTA=null;

                ArtiDialogo.oCliente=oCliente;
                String cPromInt=oCliente.getPromInt();

                ArtiDialogo.oArticulo = oArticulo;
                ArtiDialogo.oReserva = null;
                ArtiDialogo.oGeneral= oGeneral;
                ArtiDialogo.oAgente = oAgente;
                ArtiDialogo.oPedidosCab = oPedidosCab;
                ArtiDialogo.oTabRenta = null;
                ArtiDialogo.oArtiDat = null;

                ArtiDialogo.pcClasesART = "";
                ArtiDialogo.pcClasesCLI = "";

                // The dialog receives the TmpONE scratch row with index 1. It may hold data left
                // by the EAN dialog for the scanned article.
                oTmpONE = gestorONE.leeInd(1);

                ArtiDialogo.oTmpONE = oTmpONE;

                ArtiDialogo.pcShPedido = pcShPedido;
                ArtiDialogo.piShEjercicio = piShEjer;
                ArtiDialogo.pcShSerie = pcShSerie;
                ArtiDialogo.piShCentro = piShCentro;
                ArtiDialogo.pcShEmisor = String.valueOf(piShEmisor);
                ArtiDialogo.pdShNumero = pdShNumero;
                ArtiDialogo.pcShTipoDoc = pcTipoDocu;
                ArtiDialogo.pcShSRCD = "";
                ArtiDialogo.pcShURL = "";
                ArtiDialogo.pcShLicencia = pcShLicencia;

                ArtiDialogo.pcCodArt = oArticulo.getCodigo();
                ArtiDialogo.piPress = oArticulo.getPrese();
                ArtiDialogo.pcDes = oArticulo.getDes();
                ArtiDialogo.pcResum = oArticulo.getRes();
                ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
                ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
                ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
                ArtiDialogo.piDeciPV  = oGeneral.getDeciPV();
                ArtiDialogo.pcCliPromInt= cPromInt;
                ArtiDialogo.pcPromExt = oGeneral.getPrEx();
                ArtiDialogo.pcF10PromInt= oGeneral.getF10I();
                ArtiDialogo.pcF10PromExt= oGeneral.getF10E();
                ArtiDialogo.pcTipoTRZ   = pcTipoTRZ;
                ArtiDialogo.plBarras = plBarras;
                ArtiDialogo.pcAgruBarras = pcAgruBarras ;
                ArtiDialogo.plValidadoBoton = plPulsaOK ;
                ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
                ArtiDialogo.pcGenFun = oGeneral.getFun();
                ArtiDialogo.pcUsuFUN = oAgente.getFUN();
                ArtiDialogo.pcUsuVAR = oAgente.getVAR();
                ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
                ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
                ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
                ArtiDialogo.pcTipoDocu  = oPedidosCab.getTipoDoc();
                ArtiDialogo.piTarifa = oPedidosCab.getTari();
                ArtiDialogo.pcDos       = oPedidosCab.getDos() ;
                ArtiDialogo.pcGenEnvases= oGeneral.getEnvases() ;

                ArtiDialogo.plHayImg=false;
                ArtiDialogo.pcTipoPV= oPedidosCab.getTipoPV();
                ArtiDialogo.pcPV= oPedidosCab.getPV();
                ArtiDialogo.pcTipoTR= oPedidosCab.getTipoTR();
                ArtiDialogo.pcTR= oPedidosCab.getTR();
                ArtiDialogo.pcTienePrese= cTienePrese;
                ArtiDialogo.pcGesCAM = oAgente.getCAM();

                ArtiDialogo.pcProvNota = "";
                ArtiDialogo.plSWFR=false;

                ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
                ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();

                ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
                ArtiDialogo.pcNoVendido=cNoVendido;
                // The dialog gets the single character at index 30 of the agent's VAR string as
                // pcLoteAnt. DialogoEAN gets the same character.
                ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30,31);

                ArtiDialogo.pcShEmpresa=pcshEmpresa;
                ArtiDialogo.pcshDelegacion=pcshDelegacion;
                ArtiDialogo.plPedImp=false;

                // Every line from this screen is new. The before-edit values are zeroed, the line
                // and subline numbers are 0 and pcModi is "0", and the same values are copied into
                // the dialog.
                piUndAntes = 0;
                pdCanAntes = 0;
                pdPreAntes = 0;
                pdDtoAntes = 0;
                pcRecuAntes = "";
                ArtiDialogo.pcModi = "0";
                ArtiDialogo.piLinea=0;
                ArtiDialogo.piSubLinea=0;

                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;

                ArtiDialogo.piUndAntes=piUndAntes;
                ArtiDialogo.pdCanAntes= pdCanAntes;
                ArtiDialogo.pdPreAntes= pdPreAntes;
                ArtiDialogo.pdDtoAntes=pdDtoAntes;

                ArtiDialogo.pcProvision = "";

                ArtiDialogo.pcRecuAntes = pcRecuAntes;

                ArtiDialogo.show(getFragmentManager(), "");
            }else{
                Limpia();
            }

        } catch(Exception ex){
            Toast.makeText(getActivity(), "DialogoLin()  " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback from ArtiDialogFragment. A line with an article is stored as a type-17 temporary
     * row, which also refreshes the list and totals. The dialog is then closed and entry reset,
     * also when the save throws.
     */
    public void setOnSubmitListener(String cAccion, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {
        try {
            if(oPedidosLin.getArticulo()!= null) {

                GrabarLinTmp(oPedidosLin);
            }
            ArtiDialogo.dismiss();
            Limpia();

        }catch(Exception e){
            Toast.makeText(getActivity(), "setOnSubmitListener()  " + e.getMessage(), Toast.LENGTH_LONG).show();
            ArtiDialogo.dismiss();
            Limpia();
        }
    }
    /**
     * Opens DialogoBarras for a barcode that matches several CODBARR rows. plTesteandoEAN is set
     * first so the article field's focus loss doesn't report the barcode as missing while the
     * dialog is up.
     */
    private void EligeDialogoBarras(String cBarras){
        try {

            plTesteandoEAN=true;

            BarrDialogo = new DialogoBarras();
            BarrDialogo.mListener = this;
            BarrDialogo.setCancelable(false);
            BarrDialogo.db = db;
            BarrDialogo.pcBarras =cBarras;
            BarrDialogo.pcUsuVARSW =oAgente.getcVarWS();
            BarrDialogo.show(getFragmentManager(), "");

        }catch(Exception e){
            Toast.makeText(getActivity(), "EligeDialogoBarras() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Callback from DialogoBarras. Only the answer "Y" with a non-blank article goes on to
     * LocalizadoArt; every other answer resets entry. The scan flag is cleared first and the
     * dialog is always dismissed unless an exception occurs.
     */
    public void setDevolver(String cResp,String cArt,String cPress) {
        try {

            plTesteandoEAN=false;

            if (cResp.trim().equals("Y")) {
                if (!cArt.trim().equals("")) {
                    LocalizadoArt(cArt, cPress);
                } else {
                    Limpia();
                }
            } else {
                Limpia();
            }
            BarrDialogo.dismiss();
        }catch(Exception e) {
            Toast.makeText(getActivity(), "setDevolver() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens DialogoEAN for a scan longer than 15 characters. The dialog gets the raw text, the db,
     * the TmpONE gestor and the general record to parse it, with no article preselected (blank
     * code, presentation 0). The scan flag stays set until its callback runs.
     */
    private void DialogoEAN(String cLeido){
      try {
          plTesteandoEAN=true;
          EANDialogo = new DialogoEAN();
          EANDialogo.mListener = this;
          EANDialogo.setCancelable(false);
          EANDialogo.pcLeido= cLeido;
          EANDialogo.pcYaArticulo="";
          EANDialogo.piYaPress =0;
          EANDialogo.db = db;
          EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
          EANDialogo.piDeciCan = oGeneral.getDeciCan();
          EANDialogo.gestorONE =gestorONE;
          EANDialogo.oGeneral= oGeneral;
          EANDialogo.pcLoteAnt = oAgente.getVAR().substring(30,31);
          EANDialogo.show(getFragmentManager(), "");

       }catch(Exception e){
         Toast.makeText(getActivity(), "DialogoEAN()  " + e.getMessage(), Toast.LENGTH_LONG).show();
       }
    }
    /**
     * Callback from DialogoEAN. "LeeBarras" carries the article, presentation and group resolved
     * from the scan. These are loaded and checked like a barcode match and open the line dialog.
     * "Maximo" and "Cancelar" only reset entry. Other actions do nothing, and the dialog is
     * dismissed in every case.
     */
    public void setOnSubmitListener(String cAccion, TmpONE oTmpONE, int iUtimoID) {
        plTesteandoEAN=false;
        try {
            if (cAccion.trim().equals("LeeBarras")) {
                pcCodArt   = oTmpONE.getCodArt();
                // The presentation from TmpONE is an int and is formatted as three digits, for
                // example 2 becomes "002", to match the form leeArt receives from the entry field.
                pcPrese    = String.format(Locale.getDefault(),"%03d",oTmpONE.getPress());
                pcAgruBarras  = oTmpONE.getAgru();
                plBarras=true;
                if (leeArt(pcCodArt,pcPrese)) {
                    if (TestArticulo()) {
                        DialogoLin("", "",0,0);
                    }else{
                        Limpia();
                    }
                }else{
                    AVISOMENSAJE("Articulo inexistente","","");
                    Limpia();
                }
            } else if (cAccion.trim().equals("Maximo")) {
                Limpia();
            } else if (cAccion.trim().equals("Cancelar")) {
                Limpia();
            }
            EANDialogo.dismiss();
        }catch(Exception e){
            Toast.makeText(getActivity(), "setOnSubmitListener()  " + e.getMessage(), Toast.LENGTH_LONG).show();
            EANDialogo.dismiss();
        }
    }
    /**
     * Loads every article, sorted by code and presentation, into the autocomplete adapter.
     * Suggestions start after one typed character, and picking one runs PulsaOK as if OK had been
     * pressed. The loop reuses the oArticulo field, so after this runs it holds the last article
     * read until the next leeArt.
     */
    private void autocomplet()
    {
        String cQuery = "SELECT ARTICULOS.fcArtCodigo , ARTICULOS.fiArtPrese , ARTICULOS.fcArtDes FROM ARTICULOS order by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese";
        Cursor c = db.rawQuery(cQuery, null);
        if ( c.moveToFirst() ) {
            do {
                oArticulo= new Articulo(c.getString(0), c.getInt(1), c.getString(2),"","");
                lista_art.add(oArticulo);

            }  while  (c.moveToNext());
        }
        c.close();

        AutoCompletaAdapter Adapter = new AutoCompletaAdapter(getActivity(), lista_art);
        etArticulo.setThreshold(1);
        etArticulo.setAdapter(Adapter);

        etArticulo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PulsaOK();
            }
        });
    }

    /**
     * Stores an accepted line as a TmpNewArt row with type 17 under the next free ID. The row
     * keeps the description, article, presentation, quantity and price. The screen reloads at
     * once, so the list and totals include the new row.
     */
    private void GrabarLinTmp(PedidosLin oPedidosLin) {

        int iInd=gestorTmpNewArt.siguienteID();
        gestorTmpNewArt.GrabaTmpDtoMer(iInd, 17,"17",oPedidosLin.getDesc(),"DtoMer",oPedidosLin.getArticulo(), oPedidosLin.getPress(),0,0,oPedidosLin.getCan(),oPedidosLin.getPrecio());

        CargarLineasPed();
    }

    /**
     * Rebuilds the visible list from the type-17 TmpNewArt rows. Column 5 is the article, 6 the
     * presentation, 3 the description, 9 the quantity and 10 the price, the same columns Acumula
     * and GrabaLinDtoMer read. Each row becomes a display-only PedidosLin keyed to the current
     * order, with its default image. A long press offers to delete that article and presentation.
     * Finally Acumula refreshes the totals.
     */
    public void CargarLineasPed() {

        try {
            String cQuery;
            cQuery="Select * FROM TMPNEWART where fiTmpTip = 17";
            Cursor cr = db.rawQuery(cQuery, null);
            Lista_pedlin.clear();
            if (cr.moveToFirst()) {
                do {

                    String cImagen= gestorART.LeeIMGPredeterminada(cr.getString(5), String.valueOf(cr.getInt(6)));

                    oPedidosLin=new PedidosLin(pcShPedido, piShEjer, pcShSerie, piShCentro, piShEmisor, pdShNumero,0
                            ,0,cr.getString(5), cr.getInt(6),cr.getString(3),"","R",0.0F, cr.getFloat(9), 0,cr.getFloat(10),0,"",cImagen,piDeciCan, piDeciPre,0,0,"","",0,0,0,0,"","",0.0F,0.0F,0.0F,0.0F,0.0F,"","","","","",false,"","","","","",0.0F,"",0,"","",0.0F);



                    Lista_pedlin.add(oPedidosLin);
                } while(cr.moveToNext());
            }
            cr.close();

            LinPedListAdapter Adapter = new LinPedListAdapter(getActivity(), Lista_pedlin,plSimple,"1");
            lvLineas.setAdapter(Adapter);

            lvLineas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    LinPedListAdapter LinPed = (LinPedListAdapter) parent.getAdapter();
                    String cArticulo = LinPed.getArticulo(position);
                    int iPress = LinPed.getPress(position);
                    DialogAnu(17,cArticulo,iPress);
                    return true;
                }

            });
            
            // The totals are recalculated after every reload. Adding or deleting a line therefore
            // always updates the calculated amount, the difference and its colour.
            Acumula();


        }catch (Exception e){

            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Turns each type-17 temporary row into a real order line through LineaPREX. Nothing is done
     * when lee17 reports no such rows. The character at index 6 of the general cVar2 string picks
     * where the discount is recorded: "1" uses the offer columns, anything else the
     * external-promotion columns.
     */
    private void GrabaLinDtoMer() {

        String cQuery;
        int    liLin, liSul;
        float  ldCalCanPrE;
        String lcObsArt;
        int    liObsPrs;

        int iNum17=gestorTmpNewArt.lee17(17);

        if (iNum17!=0) {

            cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 17 ";

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {

                do {
                    liLin       = gestorPEDLIN.LineaLAST( pcShPedido,  piShEjer, pcShSerie,  piShCentro,  piShEmisor,  pdShNumero);
                    liSul       = gestorPEDLIN.NumSubLineas(  liLin,  pcShPedido,  piShEjer, pcShSerie,  piShCentro,  piShEmisor,  pdShNumero) +1;
                    lcObsArt    = rdr1.getString(5);
                    liObsPrs    = rdr1.getInt(6);

                    ldCalCanPrE = rdr1.getFloat(9);


                    if (oGeneral.getcVar2().substring(6, 7).trim().equals("1")) {

                        LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE,false);

                    }else{
                        LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE,true);

                    }

                } while (rdr1.moveToNext());
            }
            rdr1.close();


        }

    }

    /**
     * Inserts one discount-goods line into PedidosLin and then updates stock. The price and
     * discount are written as 0. The quantity goes both into fdCan and into the promotion or offer
     * value (type 3, clave "DtoMer"). The description is prefixed with "(A-DTOM)" or "(P-DTOM)".
     * Packaging tares, VAT string, waste-tax group, measure and tariff price come from the article
     * record. Nothing is written if the article is missing or the line and subline already exist.
     */
    private  void LineaPREX(int liLin, int liSul, String lcObsArt, int liObsPrs, float ldCalCanPrE,boolean lPromExt){

        float ldzzEnvAlmCan ;
        float ldzzEnvBasCan;
        float ldzzEnvLogCan ;
        float ldzzEnvComCan ;
        float ldzzEnvCsmCan ;
        float ldzzEnvPesCan;
        float ldzzSumTam;
        float ldzzUndCsm;

        String lczzEnvAlmTav="0";
        String lczzEnvBasTav="0";
        String lczzEnvLogTav="0";
        String lczzEnvComTav="0";
        String lczzEnvCsmTav="0";

        String cClaveAG="";
        String cPreERefe="";
        String cVtaOfe;
        String cVtaOfeCla;
        float  dVtaOfeVal;
        float  dVtaOfeAdi;
        float  dPreEPorc=0;
        String lczzEnvPesTav="";
        float ldzzEnvAlmTar=0;
        float ldzzEnvBasTar=0;
        float ldzzEnvLogTar=0;
        float ldzzEnvComTar=0;
        float ldzzEnvCsmTar=0;
        float ldzzEnvPesTar=0;

        boolean lExisteLi;
        String  lczzArt="";
        String  lczzDes;
        String  lczzTip;
        int     lizzPrs;
        int     lizzTiV;
        String  lczzTiV;
        float   ldzzUCom, ldzzULog, dUCom, dCom, dULog, dLog;
        String  cComm1, cComm2;
        String   lczzEnvAlmCod  ;
        String   lczzEnvBasCod ;
        String   lczzEnvLogCod ;
        String   lczzEnvComCod ;
        String   lczzEnvCsmCod  ;
        String   lczzEnvPesCod  ;
        String   lczzTrz;
        int      lizzEnvAlmPrs  ;
        int      lizzEnvBasPrs ;
        int      lizzEnvLogPrs ;
        int      lizzEnvComPrs ;
        int      lizzEnvCsmPrs  ;
        int      lizzEnvPesPrs  ;
        int lizzSec   ;
        int lizzDiv   ;
        int lizzFam ;
        int lizzSuf ;
        int lizzGru   ;
        int lizzFab   ;
        int lizzMar   ;
        float  ldzzMul ;
        int    liCom;
        int iGrupoTR   ;
        int   iTipoTR    ;
        float dImpPV   ;
        float dImpTR   ;
        int      iMedida    ;
        int  iVtaOfeTip;
        int  iVtaPrETip;
        String   cVtaPrE ;
        String   cVtaPrECla;
        float   dVtaPrEVal ;
        float   dVtaPrEAdi ;
        String   cComm ;
        String   cam;

        float dVtaPre;
        float dVtaCan;
        String cTienePress;
        String cVtaDes;
        float dVtaCsm;

        try {
            // The article is read again from the stored code and presentation, with the
            // presentation as three digits. A missing article ends the method before anything is
            // written.
            oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs),true);
            if(oArticulo ==null){
                return;
            }

            dVtaPre=0;

            lczzArt = lcObsArt;
            lczzDes = oArticulo.getDes();
            lczzTip = oArticulo.getTipArt();
            lizzPrs = liObsPrs;
            lizzTiV = oArticulo.getTiva();
            lczzTiV=oArticulo.getcTipoIva();
            // When the article has no VAT-type string, one is built from the numeric VAT type as
            // two digits followed by "100000" and padded by MdShared.RPAD to width 40. Type 3
            // gives "03100000" plus spaces.
            if (lczzTiV.trim().equals("")) {
                lczzTiV=String.format(Locale.getDefault(),"%02d",lizzTiV)+"100000";
                lczzTiV=MdShared.RPAD(lczzTiV.trim(),40);
            }

            lizzSec = oArticulo.getSecc();
            lizzDiv = oArticulo.getDiv();
            lizzFam = oArticulo.getfam();
            lizzSuf = oArticulo.getSubf();
            lizzGru = oArticulo.getGru();
            lizzFab = oArticulo.getFab();
            lizzMar = oArticulo.getMar();
            ldzzMul = oArticulo.getMult();
            ldzzSumTam = oArticulo.getSumTam();
            ldzzUndCsm = oArticulo.getUndCsm();
            lczzTrz=oArticulo.getTrz();


            lczzEnvAlmCod = oArticulo.getEAlm();
            lizzEnvAlmPrs = oArticulo.getPreEAlm();
            ldzzEnvAlmCan = oArticulo.getCanEAlm();

            lczzEnvBasCod = oArticulo.getEBas();
            lizzEnvBasPrs = oArticulo.getPreEBas();
            ldzzEnvBasCan = oArticulo.getCanEBas();

            lczzEnvLogCod = oArticulo.getELog();
            lizzEnvLogPrs = oArticulo.getPreELog();
            ldzzEnvLogCan = oArticulo.getCanELog();

            lczzEnvComCod = oArticulo.getECom();
            lizzEnvComPrs = oArticulo.getPreECom();
            ldzzEnvComCan = oArticulo.getCanECom();

            lczzEnvCsmCod = oArticulo.getECsm();
            lizzEnvCsmPrs = oArticulo.getPreECsm();
            ldzzEnvCsmCan = oArticulo.getCanECSm();

            lczzEnvPesCod = oArticulo.getEPes();
            lizzEnvPesPrs = oArticulo.getPreEPes();
            ldzzEnvPesCan = oArticulo.getCanEPes();


            // Same cVar2 flag as GrabaLinDtoMer: "(A-DTOM)" marks lines whose discount goes into
            // the offer columns, "(P-DTOM)" those using the external-promotion columns.
            if (oGeneral.getcVar2().substring(6, 7).trim().equals("1")) {
                lczzDes = "(A-DTOM)" + lczzDes.trim();
            }else{
                lczzDes = "(P-DTOM)" + lczzDes.trim();
            }


            // Short descriptions are padded to 50 so substring(0, 50) cannot fail. Longer ones are
            // cut at 50 characters, prefix included.
            if (lczzDes.length()<=50){
                lczzDes=MdShared.RPAD(lczzDes.trim(),50);
            }

            cVtaDes=lczzDes.substring(0,50);

            dVtaCan = ldCalCanPrE;

            ldzzUCom = 0;
            ldzzULog = 0;
            dUCom = 0;
            dCom = 0;
            dULog = 0;
            dLog = 0;

            // Consumption units follow the article type. Type "2" keeps the sold quantity. Other
            // types divide by the multiplier when it isn't 1, rounded to the quantity decimals, so
            // 12 units with multiplier 6 give 2.
            dVtaCsm = ldCalCanPrE;
            if (lczzTip.trim().equals("2")) {
                dVtaCsm = ldCalCanPrE;
            }else {
                if (ldzzMul != 1) {
                    dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
                }
            }

            // ldzzUCom and ldzzULog are set to 0 just above, so neither branch runs here and
            // dUCom, dCom, dULog and dLog stay 0 in the insert.
            if (ldzzUCom > 1) {
                if (dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
                    dUCom = ldzzUCom;
                    dCom = dVtaCsm / ldzzUCom;
                    if (ldzzULog > 1) {
                        if (dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0)) {
                            dULog = ldzzULog;
                            dLog = dUCom / ldzzULog;

                        }
                    }

                }
            }else {
                if (ldzzULog > 1) {
                    if (dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
                        dUCom = ldzzUCom;
                        dULog = ldzzULog;
                        dCom = dVtaCsm;
                        dLog = dVtaCsm / ldzzULog;

                    }
                }

            }

            //CALCULANDO ENVASES
            if (!oGeneral.getEnvases().trim().equals("0")) {
                if (!lczzEnvAlmCod.trim().equals("")) {
                    if (!lczzEnvAlmCod.trim().equals("-1")) {
                        String cDE=String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs);
                        if (leeArtEnv(lczzEnvAlmCod,cDE)){
                            ldzzEnvAlmTar   = oArtEnv.getTara();
                            lczzEnvAlmTav   = oArtEnv.getVArTara();
                        }
                    } else{
                        ldzzEnvAlmTar   = 0;
                        lczzEnvAlmTav   = "0";
                    }
                } else{
                    ldzzEnvAlmTar   = 0;
                    lczzEnvAlmTav   = "0";
                }
                if (!lczzEnvBasCod.trim().equals("")) {
                    if (!lczzEnvBasCod.trim().equals("-1")) {
                        String cDE=String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs);
                        if (leeArtEnv(lczzEnvBasCod,cDE)){
                            ldzzEnvBasTar   = oArtEnv.getTara();
                            lczzEnvBasTav   = oArtEnv.getVArTara();
                        }
                    } else {
                        ldzzEnvBasTar   = 0;
                        lczzEnvBasTav   = "0";
                    }
                } else{
                    ldzzEnvBasTar   = 0;
                    lczzEnvBasTav   = "0";
                }
                if (!lczzEnvLogCod.trim().equals("")) {
                    if (!lczzEnvLogCod.trim().equals("-1")) {
                        String cDE=String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs);
                        if (leeArtEnv(lczzEnvLogCod,cDE)){
                            ldzzEnvLogTar   = oArtEnv.getTara();
                            lczzEnvLogTav   = oArtEnv.getVArTara();
                        }
                    }else{
                        ldzzEnvLogTar   = 0;
                        lczzEnvLogTav  = "0";
                    }
                }else{
                    ldzzEnvLogTar   = 0;
                    lczzEnvLogTav   = "0";
                }

                if (!lczzEnvComCod.trim().equals("")) {
                    if (!lczzEnvComCod.trim().equals("-1")) {
                        String cDE=String.format(Locale.getDefault(), "%03d", lizzEnvComPrs);
                        if (leeArtEnv(lczzEnvComCod,cDE)){
                            ldzzEnvComTar   = oArtEnv.getTara();
                            lczzEnvComTav   = oArtEnv.getVArTara();
                        }
                    }else{
                        ldzzEnvComTar   = 0;
                        lczzEnvComTav   = "0";
                    }
                }else{
                    ldzzEnvComTar   = 0;
                    lczzEnvComTav   = "0";
                }

                if (!lczzEnvCsmCod.trim().equals("")) {
                    if (!lczzEnvCsmCod.trim().equals("-1")) {
                        String cDE=String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs);
                        if (leeArtEnv(lczzEnvCsmCod,cDE)){
                            ldzzEnvCsmTar   = oArtEnv.getTara();
                            lczzEnvCsmTav   = oArtEnv.getVArTara();
                        }
                    }else{
                        ldzzEnvCsmTar   = 0;
                        lczzEnvCsmTav = "0";
                    }
                }else{
                    ldzzEnvCsmTar   = 0;
                    lczzEnvCsmTav  = "0";
                }

                if (!lczzEnvPesCod.trim().equals("")) {
                    if (!lczzEnvPesCod.trim().equals("-1")) {
                        String cDE=String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs);
                        if (leeArtEnv(lczzEnvPesCod,cDE)){
                            ldzzEnvPesTar   = oArtEnv.getTara();
                            lczzEnvPesTav   = oArtEnv.getVArTara();
                        }
                    }else{
                        ldzzEnvPesTar   = 0;
                        lczzEnvPesTav  = "";
                    }
                }else{
                    ldzzEnvPesTar   = 0;
                    lczzEnvPesTav = "";
                }


            }

            // Packaging quantities of 0 or less are written as 1, so every fd*EnvCan column in the
            // insert is at least 1.
            if(ldzzEnvAlmCan<=0) {
                ldzzEnvAlmCan = 1;
            }
            if(ldzzEnvBasCan<=0) {
                ldzzEnvBasCan = 1;
            }
            if(ldzzEnvLogCan<=0) {
                ldzzEnvLogCan = 1;
            }
            if(ldzzEnvComCan<=0) {
                ldzzEnvComCan = 1;
            }
            if(ldzzEnvCsmCan<=0) {
                ldzzEnvCsmCan = 1;
            }
            if(ldzzEnvPesCan<=0) {
                ldzzEnvPesCan = 1;
            }


            // Exactly one of the two column groups carries the discount. It has flag "1", type 3,
            // the line quantity as its value and clave "DtoMer". The other group is written blank
            // with zeros.
            if (lPromExt==true) {
                cVtaPrE=  "1";
                iVtaPrETip = 03;
                dVtaPrEVal =  ldCalCanPrE ;
                dVtaPrEAdi = 0;
                cVtaPrECla = "DtoMer";

                iVtaOfeTip=0;
                cVtaOfe="";
                cVtaOfeCla="";
                dVtaOfeVal=0;
                dVtaOfeAdi=0;

            } else {
                cVtaOfe=  "1";
                iVtaOfeTip = 03;
                dVtaOfeVal = ldCalCanPrE ;
                dVtaOfeAdi = 0;

                cVtaPrE= "";
                iVtaPrETip = 0;
                dVtaPrEVal =0;
                dVtaPrEAdi = 0;

                cVtaPrECla = "";
                cVtaOfeCla = "DtoMer";
            }

            // Checked before the stock update, which is done only after the line is inserted.
            lExisteLi=gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, piShEmisor, pdShNumero, liLin, liSul);
            if (lExisteLi) {
                return;
            }


            cTienePress="0";
            if (MdShared.isNumerico(oArticulo.getMed(),0)) {
                StringToInteger(oArticulo.getMed());
            }

            if (TienePrese(lczzArt)==true) {
                cTienePress="1";
            }

            // fxTamC writes pdTamU and pdTamC. They are reset first so a value from an earlier row
            // cannot leak into this insert.
            pdTamC = 0;
            pdTamU = 0;
            fxTamC(lczzTip,ldzzSumTam,ldzzMul,ldzzUndCsm);
            dImpPV=oArticulo.getPV();
            cam=oAgente.getCAM();
            // When the agent's CAM string has a non-"0" character at index 8 and the order header
            // has TipoTR or TR set to "0", the waste group, type and amount are all 0. Otherwise
            // they come from the article's group, or are 0 when that group has no Residuos record.
            if ((!cam.substring(8, 9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0")))){
                iGrupoTR=0;
                iTipoTR=0;
                dImpTR=0;
            } else{
                iGrupoTR=oArticulo.getTR();
                oResiduos= gestorTR.leeGrupoTR(iGrupoTR);
                if (oResiduos != null) {
                    iTipoTR   =StringToInteger(oResiduos.getTipo());
                    dImpTR    =oResiduos.getImporte();
                }else{
                    iTipoTR=0;
                    dImpTR=0;
                }

            }

            // A numeric article measure is stored as an int; any other value is written as measure
            // 6.
            if (MdShared.isNumerico(oArticulo.getMed().trim(),0)) {
                iMedida = Integer.parseInt(oArticulo.getMed().trim());
            }else{
                iMedida = 6;
            }

            String cClaseART=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,lizzPrs));

            // The row ID comes from gestorPEDLIN.siguienteID() before the statement is built, so
            // each inserted row gets its own fiPedLin_Ind.
            liCom = gestorPEDLIN.siguienteID();
            // The column list and the values built in cComm1 and cComm2 must stay in the same
            // order and count. Adding or moving a column means editing both strings at the
            // matching place.
            cComm1 = "INSERT INTO PedidosLin(" +
                    "fiPedLin_Ind, " +
                    "fcPed , fiEje , fcSer , fiCen , " +  //5
                    "fiTer , fdNum , fiLinea , fiSubLinea , " +   //4
                    "fcArticulo , fiPress , fcSiPress , fcSiDOS , " +   //4
                    "fcDesc , fiTIVA , fcTipArt , " +     //3
                    "fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab, " +   //6
                    "fiMar , fcSiUnd , fiMedi , " +      //3
                    "fdMulti , fdUCom , fdULog , fdULoB , fdCalB, " +               //5
                    "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog, " +           //5
                    " fdCANCom , fdCANCsm , fdCan, " +                              //3
                    "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan, " +
                    "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan, " +
                    "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan, " +
                    "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan, " +
                    "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan, " +
                    "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan, " +
                    "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP ," +
                    " fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia ," +
                    " fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , " +
                    "fcOfe , fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES , fcOfeTipRES , fdOfeDtoRES , fcOfeLabel ," +
                    "fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi ," +
                    " fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , " +
                    "fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                    "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, " +
                    "fcDesc1, fcPrEApliFra, fcPelTipoIva,fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva ) " +
                    "VALUES (";
            // Values are inlined as SQL text. Numbers are formatted with Locale.getDefault() or
            // MdShared.FloatToString, and the order number has commas turned into dots. The
            // description has its single quotes doubled so an apostrophe in the article name
            // doesn't end the literal.
            cComm1 += String.format(Locale.getDefault(), "%d", liCom) + ",'" + pcShPedido + "'," + String.format(Locale.getDefault(), "%04d", piShEjer) + ",'" + pcShSerie + "',"
                    + String.format(Locale.getDefault(), "%d", piShCentro) + "," + piShEmisor + "," + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + ","
                    + String.format(Locale.getDefault(), "%03d", liLin) + "," + String.format(Locale.getDefault(), "%d", liSul) +",'"
                    + lczzArt + "'," + String.format(Locale.getDefault(), "%03d", lizzPrs) + ",'" + cTienePress + "','" +  oArticulo.getDOS()  + "','" + cVtaDes.replace("'", "''") + "'," + String.format(Locale.getDefault(), "%d", lizzTiV) + ",'"  + lczzTip + "'," + String.format(Locale.getDefault(), "%d", lizzSec)
                    + "," + String.format(Locale.getDefault(), "%d", lizzDiv)  + "," + String.format(Locale.getDefault(), "%d", lizzFam) + ","
                    + String.format(Locale.getDefault(), "%d", lizzSuf) + "," + String.format(Locale.getDefault(), "%d", lizzGru)  + ","
                    + String.format(Locale.getDefault(), "%d", lizzFab)  + "," + String.format(Locale.getDefault(), "%d", lizzMar)  + ",'"
                    + oArticulo.getGEsUnd() + "'," + String.format(Locale.getDefault(), "%d", iMedida) + ","
                    + MdShared.FloatToString(ldzzMul,2) + "," +  MdShared.FloatToString(dUCom,0)+ "," +  MdShared.FloatToString(dULog,0) + "," +  MdShared.FloatToString(oArticulo.getLogBase(),0) + "," +   MdShared.FloatToString(oArticulo.getAlmBase(),0) + ","
                    + MdShared.FloatToString(oArticulo.getUndAlm(),2) + "," + String.format(Locale.getDefault(), "%d", 0) + ",";

            // Starts the values from fdCANAlm onward. The base and storage quantities are 0,
            // followed by the logistic, commercial and consumption quantities, the sold quantity,
            // then the six packaging blocks in the same Alm, Bas, Log, Com, Csm, Pes order as the
            // column list.
            cComm2 =     MdShared.FloatToString(0,2) + ","                 + MdShared.FloatToString(0,2) + ","
                    + MdShared.FloatToString(dLog,2) + "," + MdShared.FloatToString(dCom,2) + ","
                    + MdShared.FloatToString(dVtaCsm,2) + "," + MdShared.FloatToString(dVtaCan,piDeciCan) + ",'"

                    + lczzEnvAlmCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs)
                    + "," + MdShared.FloatToString( ldzzEnvAlmTar,2) + ",'" + lczzEnvAlmTav + "'," + MdShared.FloatToString( ldzzEnvAlmCan,piDeciCan) + ",'"

                    + lczzEnvBasCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvBasPrs)
                    + "," + MdShared.FloatToString( ldzzEnvBasTar,2) + ",'" + lczzEnvBasTav + "'," + MdShared.FloatToString( ldzzEnvBasCan,piDeciCan) + ",'"

                    + lczzEnvLogCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvLogPrs)
                    + "," + MdShared.FloatToString( ldzzEnvLogTar,2) + ",'" + lczzEnvLogTav + "'," + MdShared.FloatToString( ldzzEnvLogCan,piDeciCan) + ",'"

                    + lczzEnvComCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvComPrs)
                    + "," + MdShared.FloatToString( ldzzEnvComTar,2) + ",'" +  lczzEnvComTav + "'," + MdShared.FloatToString( ldzzEnvComCan,piDeciCan) + ",'"

                    + lczzEnvCsmCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs)
                    + "," + MdShared.FloatToString( ldzzEnvCsmTar,2) + ",'" +  lczzEnvCsmTav + "'," + MdShared.FloatToString( ldzzEnvCsmCan,piDeciCan) + ",'"

                    + lczzEnvPesCod + "'," + String.format(Locale.getDefault(), "%d", lizzEnvPesPrs)
                    + "," + MdShared.FloatToString( ldzzEnvPesTar,2) + ",'" +  lczzEnvPesTav + "'," + MdShared.FloatToString( ldzzEnvPesCan,piDeciCan) + ","

                    + MdShared.FloatToString( 0.0F,piDeciCan) + "," + MdShared.FloatToString( dVtaPre,piDeciPre)
                    + ",'%'," + MdShared.FloatToString( 0.0F,piDeciDto) + ",'" + oArticulo.getDtopp()
                    + "'," + MdShared.FloatToString(dImpPV,6) + "," + String.format(Locale.getDefault(), "%d",iGrupoTR)  + ","    + String.format(Locale.getDefault(), "%d",iTipoTR)

                    + "," + MdShared.FloatToString( dImpTR,6) + ",'0','0','0',"
                    + MdShared.FloatToString( 0.0F,2)
                    + "," + MdShared.FloatToString( oArticulo.getAlmPes(),3)
                    + "," + MdShared.FloatToString( oArticulo.getLogPes(),3)
                    + "," + MdShared.FloatToString( oArticulo.getComPes(),3)
                    + "," + MdShared.FloatToString( oArticulo.getSumPes(),3)
                    + "," + MdShared.FloatToString( oArticulo.getAlmVol(),3)
                    + "," + MdShared.FloatToString(oArticulo.getLogVol(),3)
                    + "," + MdShared.FloatToString( oArticulo.getComVol(),3)
                    + "," + MdShared.FloatToString(oArticulo.getSumVol(),3)
                    + "," + String.format(Locale.getDefault(), "%d",0)+",";

            // Fixed values for the fiProm to fcCoELab columns: no promotion and an empty CoE
            // group.
            cComm2+="'0','0','', 0, 0, 0, 0, '', 0, 0, '','";

            cComm2+=cVtaOfe +"','" + cVtaOfeCla + "', " + String.format(Locale.getDefault(), "%d", iVtaOfeTip) + ", " +  MdShared.FloatToString( dVtaOfeVal,piDeciPre) + ", " +  MdShared.FloatToString( dVtaOfeAdi,piDeciPre) +
                    ", 0, 0, '', 0, '','"+ cVtaPrE +"','" + cVtaPrECla + "',"  +  String.format(Locale.getDefault(), "%d", iVtaPrETip) + "," +  MdShared.FloatToString( dVtaPrEVal,piDeciPre) + "," +  MdShared.FloatToString( dVtaPrEAdi,piDeciPre) + ",'" ;

            // The article's tariff price for the header tariff is written twice, into fdPrTarifa
            // and fdPrAju. The recovery flag is "R", matching the "R" passed to ActuExistencias.
            cComm2+= lczzTrz + "','R','',"+ MdShared.FloatToString( BuscaTarifa(),piDeciPre) + ",'','',";
            cComm2+=MdShared.FloatToString( oArticulo.getPesAprox(),4) +  "," +   MdShared.FloatToString( oArticulo.getTol(),4) +
                    "," + MdShared.FloatToString( pdTamU,6) + "," +  MdShared.FloatToString( pdTamC,6) +
                    "," +  MdShared.FloatToString( BuscaTarifa(),piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1','" + lczzTiV +
                    "','" + cClaseART + "','"+ cClaveAG + "', "+ dPreEPorc +", '" + cPreERefe+"',0)" ;

            cComm = cComm1+ cComm2;
            // Stock changes only after the insert succeeds. An SQL failure jumps to the catch,
            // shows a toast and leaves stock untouched.
            db.execSQL(cComm);
            //ACTUALIZA EXISTENCIAS DE ALMACEN
            ActuExistencias(lczzArt, lizzPrs, dVtaCan, 0, "R", 0.0F, 0.0F, "R");


        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Applies a quantity change to stock for one article. The code "***" changes nothing. An order
     * with a blank code updates the AlmaWW table; any other order updates the main Almacen table.
     * Both receive the header's document type and the quantity decimals.
     */
    private void ActuExistencias(String cArti, int iPres, float dCan, int iUnd , String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes) {

        if (cArti.trim().equals("***")){

        } else {

            if (pcShPedido.trim().equals("")) {
                gestorALMAWW.ActuAlmaWW(cArti, iPres, "0", dCan,iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan());
            } else {
                gestorALMA.ActuAlmacen(cArti, iPres, "0", dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan());
            }

        }

    }

    /**
     * Returns the article's price for the order header tariff. Tariffs 1 to 6 map to Tar1 to Tar6,
     * and any other number gives 0.
     */
    private float BuscaTarifa() {

        float dRes=0;
        try {

            switch (oPedidosCab.getTari()) {
                case 1: dRes=oArticulo.getTar1();
                    break;
                case 2: dRes=oArticulo.getTar2();
                    break;
                case 3: dRes=oArticulo.getTar3();
                    break;
                case 4: dRes=oArticulo.getTar4();
                    break;
                case 5: dRes=oArticulo.getTar5();
                    break;
                case 6: dRes=oArticulo.getTar6();
                    break;
            }

        }catch(Exception e){
            Toast.makeText(getActivity(), "PintaArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return  dRes;
    }

    /**
     * Loads a packaging article into oArtEnv for its tare. It returns false when it is missing or
     * the read fails, so the caller keeps its defaults.
     */
    private boolean leeArtEnv(String cCodigo, String cDE){

        try{
            oArtEnv=gestorART.leeArtEnva(cCodigo,cDE);
            return oArtEnv != null;
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Derives the unit and consumption sizes. pdTamU is the summed size, or 1 when that is 0 or
     * less. pdTamC is pdTamU divided by the multiplier, where a multiplier of 0 or type "2" counts
     * as 1, and is 1 when the result is 0 or less. Type "2" forces both to 1. For example, size 12
     * with multiplier 4 gives 12 and 3.
     */
    private void fxTamC(String cTipoArt,float dSumTam, float dMulti, float dCsm) {
        try{

            pdTamU=dSumTam;
            if (pdTamU <= 0) {
                pdTamU=1;
            }

            if (dMulti==0 || cTipoArt.trim().equals("2")) {
                dMulti=1;
            }

            float dMulT=dMulti;
            float dCmoC= dCsm/dMulT;
            pdTamC = pdTamU / dMulT;
            if (pdTamC <= 0) {
                pdTamC=1;
            }

            if (cTipoArt.trim().equals("2")) {
                pdTamU = 1;
                pdTamC = 1;
            }

        }catch(Exception e){
            Toast.makeText(getActivity(), "fxTamC()  " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    private void Acumula() {
        float dTotal = 0;
        float dPrecio;
        String cQuery;
        cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 17 ";

        Cursor c1 = db.rawQuery(cQuery, null);
        if ( c1.moveToFirst() ) {
            do {
                dPrecio= c1.getFloat(10);
                dTotal+=c1.getFloat(9) * dPrecio;
            } while  (c1.moveToNext());
        }
        c1.close();

        // Both totals are rounded to 2 decimals and commas are replaced by dots. CalculoRegalo and
        // TestFinal read etCalculado back with Float.parseFloat, which needs the dot.
        etCalculado.setText(MdShared.fFormataVer( MdShared.Redondea(dTotal,2),2).replace(",","."));
        etDife.setText(MdShared.fFormataVer( MdShared.Redondea(pdBaseDTOMER - dTotal,2),2).replace(",","."));

        CalculoRegalo();

    }
    /**
     * Colours the calculated total red when it lies outside the band from 15% below to 3% above
     * the discount base, and blue inside it. With base 100 the band is 85 to 103, so 90 is blue
     * and 104 or 80 red.
     */
    private void CalculoRegalo()  {
        double dEncima ;
        double dDebajo;
        float  dRegalo;

        dEncima = pdBaseDTOMER + 0.03D*pdBaseDTOMER;
        dDebajo = pdBaseDTOMER - 0.15D*pdBaseDTOMER;
        dRegalo = Float.parseFloat(etCalculado.getText().toString());
        if ((dRegalo>dEncima) || (dRegalo<dDebajo)) {
            etCalculado.setTextColor(getResources().getColor(R.color.rojo));
        }else{
            etCalculado.setTextColor(getResources().getColor(R.color.azul));
        }

    }
    /**
     * Decides whether the screen may close, using the same 85%–103% band as CalculoRegalo. A total
     * above the band only shows a notice (request 2) and keeps the screen open. A zero total, or
     * one below the band, asks for confirmation (request 3), and onActivityResult saves on OK. A
     * total inside the band saves and closes at once. The zero test comes first, so zero gets its
     * own message even though it is also below the band.
     */
    private void TestFinal()  {
        double dEncima ;
        double dDebajo;
        float  dRegalo;
        Intent intent;

        dEncima = pdBaseDTOMER + 0.03D*pdBaseDTOMER;
        dDebajo = pdBaseDTOMER - 0.15D*pdBaseDTOMER;
        dRegalo = Float.parseFloat(etCalculado.getText().toString());
        if (dRegalo>dEncima) {

            intent = new Intent(getActivity(), FrmMensaje.class);
            intent.putExtra("titulo", "AVISO");
            intent.putExtra("tv1", "Descuento calculado mayor que descuento a aplicar");
            intent.putExtra("tv2", "");
            intent.putExtra("tv3", "");
            intent.putExtra("Ventana", "FrmDtoMercancia");
            startActivityForResult(intent,2);

        }else{
            if (dRegalo==0) {

                intent = new Intent(getActivity(), FrmMensaje.class);
                intent.putExtra("titulo", "AVISO");
                intent.putExtra("tv1", "Descuento calculado es CERO");
                intent.putExtra("tv2", "Aun así: ¿Desea CONTINUAR?");
                intent.putExtra("tv3", "");
                intent.putExtra("Ventana", "FrmDtoMercancia2");
                startActivityForResult(intent, 3);

            }else{

                if (dRegalo<dDebajo)  {

                    intent = new Intent(getActivity(), FrmMensaje.class);
                    intent.putExtra("titulo", "AVISO");
                    intent.putExtra("tv1", "Descuento calculado sensiblemente menor que descuento a aplicar");
                    intent.putExtra("tv2", "Aun así: ¿Desea CONTINUAR?");
                    intent.putExtra("tv3", "");
                    intent.putExtra("Ventana", "FrmDtoMercancia2");
                    startActivityForResult(intent,3);

                }else{
                    GrabaLinDtoMer();
                    Final();
                }
            }
        }


    }
    /**
     * Asks whether to delete a line, in an undismissable dialog. "Si" deletes the temporary rows
     * of that type, article and presentation and reloads the list and totals. "No" just closes the
     * dialog and resets entry.
     */
    public  void DialogAnu(final int iTipo,final String cArt, final int iPres)  {

        customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView tvPreguntArt = (TextView) customDialog.findViewById(R.id.textView6);
             tvPreguntArt.setText("¿Anulamos linea?");

        Button no = (Button) customDialog.findViewById(R.id.btNo);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Limpia();
            }
        });
        Button yes = (Button) customDialog.findViewById(R.id.btSi);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete is keyed on article and presentation, not on a single row, so every
                // stored row of the same article and presentation is removed.
                gestorTmpNewArt.BorrarART(iTipo, cArt, iPres);
                CargarLineasPed();
                customDialog.dismiss();
            }
        });

        customDialog.show();

    }
    /**
     * Checks traceable reloads before a line may be added. For each TrasLin row whose article is
     * traceable, it sums the quantities of that reload line's TrasLinTRZ entries that have a lot.
     * The result is true when that sum, rounded to the quantity decimals, differs from the line
     * quantity. For example, 10 units with lots covering 6 and 4 pass, while lots covering only 6
     * block.
     */
    private boolean RecargasNOPreparadas() {

        boolean lRes = false;
        int     iRecarga;
        float   dCantiTot;
        float   dCantiSuma;
        String  cSQ;
        String  cObliTRZ;
        Cursor rdr2;
        Cursor rdr1;
        Cursor  rdr;
        String  cLoteLeido;

        try {

            cSQ = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";

            rdr2 = db.rawQuery(cSQ, null);
            if (rdr2.moveToFirst()) {
                do {

                    iRecarga = rdr2.getInt(6);

                    // Only articles whose trz flag is "1" are checked. Others never block the
                    // line.
                    if (rdr2.getString(7).trim().equals("1")) {

                        // One fixed combination of licence, company and delegation in FrmStart
                        // skips the lot comparison entirely.
                        if ((FrmStart.cshLicencia.equals("HIE")) && (FrmStart.cshEmpresa.equals("031")) && (FrmStart.cshDelegacion.equals("01"))) {

                        } else {
                            cObliTRZ = "";
                            cSQ = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                            rdr = db.rawQuery(cSQ, new String[]{rdr2.getString(0)});

                            if (rdr.moveToFirst()) {
                                do {
                                    cObliTRZ = rdr.getString(0);
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            if (cObliTRZ.trim().equals("")) {
                                oGeneral.getTrzObli();
                            }

                            dCantiTot = rdr2.getFloat(2);
                            dCantiSuma = 0;
                            // The reload number and the line number (three digits) select the lot
                            // rows that belong to this TrasLin entry.
                            cSQ = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", rdr2.getInt(4));
                            rdr1 = db.rawQuery(cSQ, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    cLoteLeido = rdr1.getString(5);
                                    // Lot rows with a blank lot are left out of the sum, so
                                    // quantity without an assigned lot counts as not prepared.
                                    if (!(cLoteLeido.trim().equals(""))) {
                                        dCantiSuma += rdr1.getFloat(4);
                                    }
                                } while (rdr1.moveToNext());
                            }
                            rdr1.close();

                            // Both sides are rounded to the quantity decimals before comparing.
                            if (!(MdShared.Redondea(dCantiSuma, oGeneral.getDeciCan()) == MdShared.Redondea(dCantiTot, oGeneral.getDeciCan()))) {
                                lRes = true;
                            }

                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();

        } catch (Exception ex) {
            // Any failure while reading the reloads counts as not prepared and shows the error in
            // a blocking SI/NO dialog. DialogoLin then refuses the line.
            lRes = true;
            AvisoYN("ERROR (Testeando TRZ)",ex.getMessage(),getActivity());
        }

        return lRes;
    }

}
