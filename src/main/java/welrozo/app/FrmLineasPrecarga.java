/*
 * Shows the lines of a preload (the Precarga table, joined with Articulos and default images from
 * ARTIMG) in a list. The list can be filtered by a search text and toggled to hide empty lines.
 * Tapping a line asks the host activity to edit it, and a long press offers to delete it. Both
 * actions can be gated behind a code dialog that blocks until answered. Setup in onCreateView
 * opens the database, builds the Gestor helpers on that handle and loads the general settings, the
 * agent, the grouping names and the daily fallback code. List loads read all of these.
 */
package welrozo.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.adapters.LinPrecaLisAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPrecarga;
import welrozo.bbdd.GestorTmpW;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.Precarga;

public class FrmLineasPrecarga extends Fragment{
    /**
     * Host activity callbacks, assigned in onAttach; every navigation out of this fragment goes
     * through it.
     */
    llamadasActivity mllamar;
    /**
     * Cursor reused by both list loaders; each load reassigns it and closes it after copying rows
     * into Lista_pre.
     */
    private Cursor crLINREC;
    private TextView lblTitu;
    private Button btnPlus,btnSalir;
    /**
     * Decimal settings are static, so they are shared by all instances and keep the last values
     * set by newInstance.
     */
    private static int piShDeciCan,piShDeciPre,piShDeciDto, piShDeciPv;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorPrecarga gestorPRE;
    private GestorTmpW gestorTMPW;
    private Agente oAgente;
    private Precarga oPre;
    /**
     * piAg* hold the general default grouping codes per unit type; piPosition/piOffset remember
     * the list scroll so a reload can restore it with setSelectionFromTop.
     */
    private int piPress,piAgAlm,piAgBas,piAgLog,piAgCom,piAgCsm,piPosition=0,piOffset=0;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db=null;
    private General oGeneral;
    private ListView lvLinRec;
    private String cTxtBuscar;
    private LinearLayout lyIni;
    private SearchView mSearchView;
    private Dialog customDialog=null;
    private Handler handler = null;
    private boolean plResul,plTieneLineas;
    private String pcArticulo,cResp;
    /**
     * Grouping names indexed by grouping code, filled by CargaAgrupaciones; only codes 0–99 fit.
     */
    private String[] pcNomAgru;
    /**
     * Rows backing the list adapter; cleared and refilled on every load.
     */
    private ArrayList<Precarga> Lista_pre= new ArrayList<Precarga>();
    private Dialog customDialog2 =null;
    /**
     * When true, lines with zero units and zero quantity are left out of the list; Plus flips it.
     */
    private boolean plResum=false;
    /**
     * Date-derived fallback code set by ClaveFecha, used when the general settings supply no code.
     */
    private String pcPASS;

    /**
     * Callbacks the host activity must implement; onAttach rejects hosts that do not.
     */
    public interface llamadasActivity {
        public void ModificaLin(String cArti, int iPress);
        public void Volver();
        public void MoveraLineas();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Copies the four decimal counts out of the bundle into the static fields; with a null bundle
     * the fragment gets no arguments and the statics keep their previous values.
     */
    public static FrmLineasPrecarga newInstance(Bundle bundle, int iIdForm) {
        FrmLineasPrecarga fragment = new FrmLineasPrecarga();
        if (bundle !=null) {
            fragment.setArguments(bundle);
            piShDeciCan = bundle.getInt("DeciCan");
            piShDeciPre = bundle.getInt("DeciPre");
            piShDeciDto = bundle.getInt("DeciDto");
            piShDeciPv  = bundle.getInt("DeciPv");
        }
        return fragment;
    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof llamadasActivity) {
                mllamar = (llamadasActivity) activity;
            } else {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_lineasrecarga, container, false);
        getActivity().setTitle("Lineas Precarga");
        setHasOptionsMenu(true);
        lyIni   = (LinearLayout) view.findViewById(R.id.lyIni);
        lvLinRec =(ListView) view.findViewById(R.id.lvlineasPed);
        lblTitu =(TextView)view.findViewById(R.id.lblTitu);
        lblTitu.setText("Lineas precarga");

        btnPlus    = (Button)view.findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { Plus();
            }
        });

        btnSalir =(Button) view.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mllamar.Volver();
            }
        });
        cTxtBuscar="";
        AbrirBD();
        gestorGEN     =new GestorGeneral(db);
        gestorPRE     =new GestorPrecarga(db);
        gestorTMPW    =new GestorTmpW(db);
        gestorAGE     =new GestorAgente(db);
        CargaGenerales();
        piAgAlm  = oGeneral.getAgAlm();
        piAgBas  = oGeneral.getAgBas();
        piAgLog  = oGeneral.getAgLog();
        piAgCom  = oGeneral.getAgCom();
        piAgCsm  = oGeneral.getAgCsm();

        CargaAgrupaciones();
        CargaAgente();
        ClaveFecha();
        // Only records whether lines exist; the redirect happens in onViewCreated, once the view
        // is in place.
        plTieneLineas=gestorPRE.HayLineas();
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (plTieneLineas) {
            mllamar.MoveraLineas();
        }
    }
    @Override
    public void onDestroyView() {
        if (db != null) {
            db.close();
            db = null;
        }
        super.onDestroyView();
    }
    /**
     * Checks the passed handle rather than the field; when it is null a new connection is opened
     * into the field, and any failure is shown as a toast.
     */
    public void DibujaLinea(SQLiteDatabase db) {
        try {
            if (db==null) {
                AbrirBD();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Loads grouping names into a 100-slot array indexed by code. Rows with a code of 100 or more
     * are skipped, and any exception is swallowed, leaving the slots filled so far. Slots with no
     * row stay null, and NombreAgru falls back to a default for them.
     */
    private void CargaAgrupaciones() {
        try {
            pcNomAgru=new String[100];
            String  cQ  = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor rdr1=db.rawQuery(cQ,null);

            if(rdr1.moveToFirst()) {
                do {
                    int iCod=rdr1.getInt(0);
                    if (iCod<100) {
                        pcNomAgru[iCod]=rdr1.getString(1);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the whole list from the joined query. Each row becomes a Precarga with five
     * unit-type labels from NombreAgru. A fresh adapter is attached, the saved scroll is restored,
     * and the click listeners are attached again. Errors appear as a toast, and the keyboard is
     * hidden at the end either way.
     */
    private void CargarLineasPreca() {
        String cDesArt,cResArt,cTrz;float dUnd,dCan;
        boolean lOK;
        try {
            String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress," +
                            "B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, " +
                            "C.fcArtImgFich as Img " +
                            "FROM (Articulos as A INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND B.fiPrePress = C.fiArtImgPrese AND C.fcArtImgPredet=1";
            // Column order is relied on by index below: 3–8 preload fields, 9–13 article multiples
            // and unit factors, 14–18 per-article grouping codes, 19 image file, which is null
            // when no default image matches.
            crLINREC = db.rawQuery(cQuery, null);
            Lista_pre.clear();
            if(crLINREC.moveToFirst()) {
                do {
                    cTrz="0";
                    cDesArt = crLINREC.getString(0);
                    cResArt = crLINREC.getString(1);
                    // Units are read through getInt, so any fractional part is dropped before the
                    // float cast, e.g. a stored 2.5 is compared and shown as 2.
                    dUnd=(float) crLINREC.getInt(8);
                    dCan=crLINREC.getFloat(7);
                    lOK=true;
                    // In the reduced view a line with 0 units and 0 quantity is hidden; a line
                    // with either value non-zero is kept.
                    if (plResum && dUnd==0 && dCan==0) { lOK=false;}
                    if (lOK) {
                        // A per-article grouping code of 0 means "use the general default", which
                        // NombreAgru resolves from piAgAlm etc.
                        String cNomAlm = NombreAgru(crLINREC.getInt(14), piAgAlm, "Und.Alm");
                        String cNomBas = NombreAgru(crLINREC.getInt(15), piAgBas, "Und.Bas");
                        String cNomLog = NombreAgru(crLINREC.getInt(16), piAgLog, "Und.Log");
                        String cNomCom = NombreAgru(crLINREC.getInt(17), piAgCom, "Und.Com");
                        String cNomCsm = NombreAgru(crLINREC.getInt(18), piAgCsm, "Und.Csm");
                        oPre = new Precarga(crLINREC.getString(3), crLINREC.getInt(4), cDesArt, cResArt, crLINREC.getString(5),
                                crLINREC.getFloat(6), crLINREC.getFloat(7), dUnd, piShDeciCan, crLINREC.getString(19),
                                cTrz, crLINREC.getFloat(9), crLINREC.getFloat(10), crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13),
                                cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm);
                        Lista_pre.add(oPre);
                    }
                }while(crLINREC.moveToNext());
            }
            crLINREC.close();


            LinPrecaLisAdapter adapter=new LinPrecaLisAdapter(getActivity(),Lista_pre);
            lvLinRec.setAdapter(adapter);
            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // A long press saves the first visible row and its top offset, so the reload
                    // after a deletion returns the list to the same scroll point.
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                    pcArticulo= LinPre.getArticulo(position);
                    piPress= LinPre.getPress(position);
                    // The character at index 40 of the agent's VAR string decides the path: "1"
                    // allows deletion directly, anything else requires the code dialog first.
                    if (oAgente.getVAR().substring(40,41).equals("1")) {
                        if (FrmStart.cshLicencia.equals("DRT")) {
                            // For the DRT licence, deletion is refused with a notice when
                            // PreEnviada reports true.
                            if (gestorPRE.PreEnviada()) {
                                Aviso("Debe actualizar la precarga y realizar una nueva");
                            } else {
                                DialogAnu();
                            }
                        } else {
                            DialogAnu();
                        }
                    } else {
                        // DialogoMODF blocks in a nested message loop until a button is pressed,
                        // so plResul is already set when the next line reads it.
                        DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                        if (plResul) {
                            DialogAnu();
                        }
                    }
                    // Returning true consumes the long press so a normal click is not also
                    // delivered.
                    return true;
                }
            });
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here the flag is trimmed before comparing, unlike the long-press path; both
                    // call ModificaLin with the tapped article and presentation once allowed.
                    if (!oAgente.getVAR().substring(40, 41).trim().equals("1")) {
                        DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                        if (plResul) {
                            // A click saves the clicked position, not the first visible one, so
                            // returning from the edit screen scrolls that row to the top, kept at
                            // the current first child's offset.
                            piPosition = position;
                            View v = lvLinRec.getChildAt(0);
                            piOffset = (v == null) ? 0 : v.getTop();

                            LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                            pcArticulo = LinPre.getArticulo(position);
                            piPress = LinPre.getPress(position);
                            mllamar.ModificaLin(pcArticulo, piPress);
                        }
                    } else {
                        piPosition = position;
                        View v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();

                        LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                        pcArticulo = LinPre.getArticulo(position);
                        piPress = LinPre.getPress(position);
                        mllamar.ModificaLin(pcArticulo, piPress);
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
        OcultaTeclado();
    }
    /**
     * Toggles the reduced view, swaps the button background to show the other choice, and reloads
     * the list so the filter takes effect.
     */
    private void Plus() {
        if (plResum==false) {
            plResum=true;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));
        } else {
            plResum=false;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
        }
        CargarLineasPreca();
    }
    /**
     * Same load as CargarLineasPreca, limited to articles whose description or code contains the
     * text. A blank text becomes "%", so every pattern is "%%%" and matches any non-null value.
     * The parameter shadows the cTxtBuscar field, so the replacement does not change the field.
     */
    public void CargarLineasPrecaBusqueda(String cTxtBuscar) {
        String cDesArt,cResArt,cTrz;float dUnd,dCan;
        boolean lOK;
        try {
            if (cTxtBuscar.trim().equals("")) {
                cTxtBuscar="%";
            }
            String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress," +
                            "B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan,B.fdPreUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, " +
                            "C.fcArtImgFich as Img " +
                            "FROM (Articulos as A INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND B.fiPrePress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "+
                            "WHERE  ( (LOWER(A.fcArtDes) like ?) " +
                            "or (UPPER(A.fcArtDes) like ?) "  +
                            "or (LOWER(A.fcArtCodigo) like ?) " +
                            "or (UPPER(A.fcArtCodigo) like ?) )";

            // Each pattern wraps the text in wildcards, e.g. "ab" gives "%ab%" for the LOWER
            // checks and "%AB%" for the UPPER checks. The text is passed as bound arguments, not
            // concatenated into the SQL.
            crLINREC = db.rawQuery(cQuery, new String[] {
                    "%" + cTxtBuscar.toLowerCase() + "%",
                    "%" + cTxtBuscar.toUpperCase() + "%",
                    "%" + cTxtBuscar.toLowerCase() + "%",
                    "%" + cTxtBuscar.toUpperCase() + "%" });
            Lista_pre.clear();
            if(crLINREC.moveToFirst()) {
                do {
                    cTrz="0";
                    cDesArt = crLINREC.getString(0);
                    cResArt = crLINREC.getString(1);
                    dUnd=(float) crLINREC.getInt(8);
                    dCan=crLINREC.getFloat(7);
                    lOK=true;
                    if (plResum && dUnd==0 && dCan==0) { lOK=false;}
                    if (lOK) {
                        String cNomAlm = NombreAgru(crLINREC.getInt(14), piAgAlm, "Und.Alm");
                        String cNomBas = NombreAgru(crLINREC.getInt(15), piAgBas, "Und.Bas");
                        String cNomLog = NombreAgru(crLINREC.getInt(16), piAgLog, "Und.Log");
                        String cNomCom = NombreAgru(crLINREC.getInt(17), piAgCom, "Und.Com");
                        String cNomCsm = NombreAgru(crLINREC.getInt(18), piAgCsm, "Und.Csm");
                        oPre = new Precarga(crLINREC.getString(3), crLINREC.getInt(4), cDesArt, cResArt, crLINREC.getString(5), crLINREC.getFloat(6), crLINREC.getFloat(7),
                                dUnd, piShDeciCan, crLINREC.getString(19), cTrz,crLINREC.getFloat(9), crLINREC.getFloat(10), crLINREC.getFloat(11), crLINREC.getFloat(12), crLINREC.getFloat(13),
                                cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm);
                        Lista_pre.add(oPre);
                    }
                } while (crLINREC.moveToNext());
            }
            crLINREC.close();
            LinPrecaLisAdapter adapter=new LinPrecaLisAdapter(getActivity(),Lista_pre);
            lvLinRec.setAdapter(adapter);
            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            // The listeners repeat those of CargarLineasPreca, so the same gating applies to
            // search results.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                    pcArticulo= LinPre.getArticulo(position);
                    piPress= LinPre.getPress(position);
                    if (oAgente.getVAR().substring(40,41).equals("1")) {
                        if (FrmStart.cshLicencia.equals("DRT")) {
                            if (gestorPRE.PreEnviada()) {
                                Aviso("Debe actualizar la precarga y realizar una nueva");
                            } else {
                                DialogAnu();
                            }
                        } else {
                            DialogAnu();
                        }
                    } else {
                        DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                        if (plResul) {
                            DialogAnu();
                        }
                    }
                    return true;
                }
            });
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!oAgente.getVAR().substring(40,41).trim().equals("1")) {
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA","Para modificar introduzca la clave",true,4);
                        if (plResul) {
                            piPosition = position;
                            View v = lvLinRec.getChildAt(0);
                            piOffset = (v == null) ? 0 : v.getTop();

                            LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                            pcArticulo= LinPre.getArticulo(position);
                            piPress= LinPre.getPress(position);
                            mllamar.ModificaLin(pcArticulo,piPress);
                        }
                    } else {
                        piPosition = position;
                        View v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();

                        LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                        pcArticulo= LinPre.getArticulo(position);
                        piPress= LinPre.getPress(position);
                        mllamar.ModificaLin(pcArticulo, piPress);
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
        OcultaTeclado();
    }

    /**
     * Resolves a unit label. A code of 0 takes the general default code. The name stored for that
     * code is used unless it is blank. Codes outside 0–99 and null slots throw and are caught, so
     * cNomDef is returned. Example: iAgru 0, iAgruGen 3 and pcNomAgru[3] = "Box" give "Box"; with
     * pcNomAgru[3] null the result is "Und.Alm" for the storage unit.
     */
    private String NombreAgru(int iAgru,int iAgruGen,String cNomDef) {
        String cRes;
        if (iAgru==0) {
            iAgru=iAgruGen;
        }
        try {
            if (pcNomAgru[iAgru].trim().equals("")) {
                cRes=cNomDef;
            } else {
                cRes=pcNomAgru[iAgru];
            }
        } catch (Exception e) {
            cRes=cNomDef;
        }
        return cRes;
    }

    /**
     * Confirmation dialog for deleting the line chosen by the last long press, which left
     * pcArticulo and piPress set. It cannot be cancelled by back or outside touch, so one of its
     * two buttons must be pressed.
     */
    public void DialogAnu() {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

		TextView lblInfo = (TextView)customDialog.findViewById(R.id.textView6);
		lblInfo.setText("¿Anulamos linea?");
        // Despite the variable name, this is the btNo button and it only closes the dialog.
        Button yes = (Button)customDialog.findViewById(R.id.btNo);
        yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                customDialog.dismiss();
			}
		});

		// The btSi button deletes, then reloads the full list before closing, so the deleted row
		// disappears and the saved scroll is restored.
		Button no = (Button)customDialog.findViewById(R.id.btSi);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BorraLinea();
                CargarLineasPreca();
				customDialog.dismiss();

			}
		});
		customDialog.show();
    }

    /**
     * Counts the preload rows matching the selected article and presentation and deletes them only
     * when at least one exists. The two column reads in the loop have their values discarded; only
     * the count is used.
     */
    private void BorraLinea() {
        String cComm1;
        int iNum=0;
        try {
            // The presentation is zero-padded to three digits, e.g. 7 becomes "007", and inserted
            // unquoted, so SQLite reads it as the number 7; the article code is a bound argument.
            cComm1 = "SELECT fcPreArti, fiPrePress, fdPreCan, fdPreUnd FROM Precarga WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", piPress);
            Cursor cursor = db.rawQuery(cComm1, new String[] { pcArticulo });
            try {
                if (cursor.moveToFirst()) {
                    do {
                        cursor.getFloat(2);
                        cursor.getFloat(3);
                        iNum = iNum + 1;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                // The cursor is closed on both paths so a failing read does not leave it open.
                cursor.close();
            }
            if (iNum > 0) {
                cComm1 = "DELETE FROM Precarga WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", piPress);
                db.execSQL(cComm1, new Object[] { pcArticulo });
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasrecarga, menu);

        // Configuring the SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Wires the action-bar search field; both submitting and every change of text reload the
        // list.
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
                public boolean onQueryTextSubmit(String query) {
                try {
                    // A blank query shows the unfiltered list; otherwise the text is remembered in
                    // cTxtBuscar and used as the filter.
                    if (query.trim().equals("")) {
                        CargarLineasPreca();
                    } else {
                        cTxtBuscar=query;
                        CargarLineasPrecaBusqueda(cTxtBuscar);
                    }
                } catch (Exception e) {
                    Aviso(e.getMessage());
                }
                // Returning false leaves the SearchView free to apply its own default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.trim().equals("")) {
                        CargarLineasPreca();
                    } else {
                        cTxtBuscar=newText;
                        CargarLineasPrecaBusqueda(cTxtBuscar);
                    }
                } catch (Exception e) {
                    Aviso(e.getMessage());
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens a new GestorBD helper and a writable handle into db each time it is called; on failure
     * it shows a toast and returns false, leaving db unchanged.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter =new GestorBD(getActivity());
            db=myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * Loads the general settings into oGeneral; returns false when the read fails or yields null.
     * onCreateView ignores the result and reads from oGeneral right away.
     */
    private boolean CargaGenerales() {
        boolean lRes=false;
        try {
            oGeneral=gestorGEN.leeGeneral();
            if ( oGeneral!=null) {
                lRes=true;
            }
        }catch (Exception ey) {
            lRes=false;
        }
        return lRes;
    }
    /**
     * Loads the agent named by the general settings into oAgente. A null oGeneral throws inside
     * the try, and the method returns false.
     */
    private boolean CargaAgente() {
        boolean lRes=false;
        try {
            oAgente=gestorAGE.leeAgente(oGeneral.getAge());
            if ( oAgente!=null) {
                lRes=true;
            }
        }catch (Exception ey) {
            lRes=false;
        }
        return lRes;
    }
    /**
     * Shows a non-cancellable notice with a single Aceptar button; it does not block, so code
     * after the call runs at once.
     */
    public void Aviso(String cMensaje) {
        cResp="";
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Teradroid (Ejemplo)");
        b.setMessage(cMensaje);
        b.setCancelable(false);
        b.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cResp = "";
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = b.create();
        dialog.show();
    }
    /**
     * Sets the window to keep the soft keyboard hidden and also hides it from the view that
     * currently has focus, if any.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(),0);
        }
    }

    /**
     * Shows the shared message dialog and, when lYesNo is true, blocks the caller until a yes/no
     * button is pressed. The answer is left in plResul. Type 4 hides the yes button and shows a
     * code field, so yes only appears once the right code is typed. Any earlier instance of this
     * dialog is closed first.
     */
    public void DialogoMODF(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo,int iTipo) {
        if (customDialog2 != null) { customDialog2.dismiss(); }
        try {
            if (lYesNo) {
                // The handler's only job is to throw; the button clicks post a message to it, and
                // that exception is what ends the nested Looper.loop below.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView) customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);
            LinearLayout lyClave = (LinearLayout) customDialog2.findViewById(R.id.lyClave);
            final EditText etClave = (EditText) customDialog2.findViewById(R.id.etClave);
            tvMensa.setText(cMensaje);
            // lYesNo picks which button row is visible: the yes/no pair or the single Aceptar
            // button.
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            if (iTipo==4) {
                customDialog2.findViewById(R.id.btSi).setVisibility(View.GONE);
                lyClave.setVisibility(View.VISIBLE);
            } else {
                customDialog2.findViewById(R.id.btSi).setVisibility(View.VISIBLE);
            }

            etClave.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The expected code is the first five characters of the general settings'
                    // cVar2, e.g. "abcdefg" gives "abcde". The daily pcPASS is used when oGeneral
                    // is null or cVar2 is blank. Only the typed value is trimmed before the exact
                    // comparison.
                    String cValor = etClave.getText().toString();
                    String cPass;
                    if (oGeneral == null) {
                        cPass = pcPASS;
                    } else {
                        cPass = oGeneral.getcVar2();
                        if (cPass.length()>5) {
                            cPass=cPass.substring(0,5);
                        }
                        if (cPass.trim().equals("")) {
                            cPass = pcPASS;
                        }
                    }


                    // btSi is shown only while the field matches, and is hidden again as soon as
                    // the text stops matching.
                    if (cValor.trim().equals(cPass)) {
                        customDialog2.findViewById(R.id.btSi).setVisibility(View.VISIBLE);
                    } else {
                        customDialog2.findViewById(R.id.btSi).setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }

            });

            customDialog2.findViewById(R.id.btNo).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stores the answer before posting to the handler, so the result is in place
                    // when the blocking loop ends and the caller resumes.
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            customDialog2.findViewById(R.id.btSi).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            customDialog2.findViewById(R.id.btAceptar).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });

            customDialog2.show();
            // Looper.loop runs the main thread's message queue from inside this call, so the UI
            // stays responsive while the method waits. The handler's RuntimeException is caught
            // here, which returns control to the caller with plResul set.
            if (lYesNo) {
                try {
                    Looper.loop(); //Loop in the message queue
                } catch (RuntimeException e2) {
                    customDialog2.dismiss();
                }
            }
        } catch (Exception e) {
            customDialog2.dismiss();
        }
    }

    /**
     * Builds the daily fallback code from five characters of today's date formatted as dd/MM/yyyy,
     * taken in a fixed shuffled order. The code therefore changes every day and follows the device
     * clock and default time zone.
     */
    private void ClaveFecha() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        pcPASS = cFecha.substring(1, 2) + cFecha.substring(0, 1) + cFecha.substring(3, 4) + cFecha.substring(8, 9) + cFecha.substring(4, 5);
    }
}
