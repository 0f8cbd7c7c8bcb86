package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPrecarga;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTrasCAB;
import welrozo.bbdd.GestorTrasLIN;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.Precarga;
import welrozo.beans.TmpONE;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoClaveActi;
import welrozo.uti.DialogoEAN;
import welrozo.uti.PrecaDialogFragment;

/**
 * Screen for entering precarga lines. The host activity must implement PintarListener, and the
 * fragment also receives results from the precarga, EAN, key and barcode dialogs.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener   {

    private boolean plResul;

    private Button btnOkDialogo;

    float ldzzEnvAlmTar = 0;
    float ldzzEnvBasTar = 0;
    float ldzzEnvLogTar = 0;
    float ldzzEnvComTar = 0;
    float ldzzEnvCsmTar = 0;
    float ldzzEnvPesTar = 0;
    float ldzzEnvAlmCan = 0;
    float ldzzEnvBasCan = 0;
    float ldzzEnvLogCan = 0;
    float ldzzEnvComCan = 0;
    float ldzzEnvCsmCan = 0;
    float ldzzEnvPesCan = 0;
    String lczzEnvAlmTav = "0";
    String lczzEnvBasTav = "0";
    String lczzEnvLogTav = "0";
    String lczzEnvComTav = "0";
    String lczzEnvCsmTav = "0";
    String lczzEnvPesTav = "0";

    private Combo oCombo;
    public DialogoClaveActi.ClaveListener myListener;
    DialogoClaveActi cdd;
    DialogoBarras BarrDialogo;
    DialogoEAN EANDialogo;

    private Button btnOKPantalla;

    ProgressDialog dialogCC;
    private boolean plShCatalogo;
    private Integer piERROR_CODE = 0;
    private Handler handler = null;
    private Dialog customDialog = null;

    private General oGeneral;
    private Agente oAgente;

    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;

    private GestorPrecarga gestorPRE;

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private Articulo oArticulo;
    private Articulo oArtEnv;

    private EditText etArticulo;
    private EditText etPrese;

    private TextView tvDescripcion;
    private TextView tvRes;
    private TextView tvTacto;

    private String pcCodArt;
    private String pcPrese;
    private String pcRege;
    private String pcRegeDia;

    private Button btnOK;
    private Button btnCancelar;
    private Button btnCatalogo;
    private ImageButton ImgBlupa;
    private LinearLayout lyPatron;

    private RadioGroup rdgGrupo1;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;

    private RadioButton rbp1;
    private RadioButton rbp2;
    private RadioButton rbp3;
    private RadioButton rbp4;
    private RadioButton rbp5;
    private RadioButton rbp6;
    private RadioButton rbp7;

    /**
     * While true, losing focus on either field skips the article lookup. Gaining focus clears it
     * again.
     */
    private boolean plYaArti;
    /**
     * Set by the Cancel button so that the article field's focus handler does not reset input or
     * force the keyboard while the screen is closing.
     */
    private boolean plCerrado = false;
    private boolean plPulsaOK = false;
    private boolean plTesteandoEAN;

    private boolean plHayImg;

    /**
     * Records which field last had focus: 1 for the article code, 2 for the presentation.
     */
    private int piFoco;

    private Precarga oPre;

    private int piMax;
    private int piParAlmacen;
    private int piAlmaActu;
    private int piDeciCan;
    private int icodResp = 1;
    private float pdTamC;
    private boolean plPatron;
    private float pdTamU;
    private boolean plHecho;
    private String pcPreparaLin;
    private String pcAgruBarras;
    private boolean plBarras;
    private boolean plCalMaxUV;

    PintarListener mCallback;

    // Definición de la interface
    public interface PintarListener  {
        void PintamosLinea(int fiNumLinea, SQLiteDatabase dbLoc);
        void MoveraSRCD();
    }

    private static final int piMAuto = 1;
    private static final int piMImpReca = 2;
    private static final int piMActu = 3;
    private static final int piMEnvio = 4;
    private static final int piMAnula = 5;

    private GestorTmpONE gestorONE;
    private TmpONE oTmpONE;

    private GestorAlmacen gestorALMA;

    private GestorTrasCAB gestorTRASCAB;
    private GestorTrasLIN gestorTRASLIN;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Check before casting so that a host without the interface fails at attach time with
            // a clear message.
            if (!(activity instanceof PintarListener)) {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " se debe implementar PintarListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Creates a new instance of this fragment with the given arguments.
     */
    public static FrmPrecarga newInstance(Bundle b,final int index) {
        // Arguments are set only when a bundle is given. The index is not stored.
        FrmPrecarga f = new FrmPrecarga();
        if (b != null)
            f.setArguments(b);
        return f;
    }

    /**
     * Unlike the Cancel button, this path does not set plCerrado first.
     */
    public void backButtonWasPressed() {
        Cancelar();
        DeleteCataPosi();
    }

    public static void onBackPressed() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.pantalla_recarga, container, false);
        Activity a = getActivity();
        if (a != null) a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The soft keyboard stays visible so that codes can be typed as soon as the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialogCC = new ProgressDialog(getActivity());
        setHasOptionsMenu(true);
        etArticulo = (EditText)view.findViewById(R.id.etCodigArt);
        etPrese = (EditText)view.findViewById(R.id.etPrese);
        etPrese.setFocusable(false);
        ImgBlupa=(ImageButton)view.findViewById(R.id.btnbuscar);

        tvDescripcion = (TextView)view.findViewById(R.id.tvDescripcion);
        tvRes = (TextView)view.findViewById(R.id.tvRes);
        tvTacto = (TextView)view.findViewById(R.id.tvtacto);

        btnOK = (Button)view.findViewById(R.id.btnOK);
        btnCancelar = (Button)view.findViewById(R.id.btnCancelar);
        btnCatalogo = (Button)view.findViewById(R.id.btCata);

        if (!FrmStart.lshCatalogo)
            btnCatalogo.setVisibility(View.GONE);
        else
            btnCatalogo.setVisibility(View.VISIBLE);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PulsaOK();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                plCerrado=true;
                Cancelar();
                DeleteCataPosi();
            }
        });
        btnCatalogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consultaCatalogo();
            }
        });
        ImgBlupa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consultaArticulos();
            }
        });
        eventosEDIT();

        // The precarga is sent only when the key is valid, and any exception from the send is
        // discarded. The key dialog is cancelled in both cases.
        myListener = new DialogoClaveActi.ClaveListener() {
            @Override
            public void finDialogoKK(boolean valido) {
                if (valido) {
                    try {
                        LanzarEnvio();
                    } catch (Exception ignored) {

                    }
                }
                cdd.cancel();
            }

        };

        // Each step needs the one before it. LeeParametros reads oGeneral, so it has to run after
        // CargaGenerales. Any failure closes the screen with its own message.
        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                if (CargaAgente()) {
                    LeeParametros();
                    // The store number comes from characters 7 to 9 of the agent's VAR string. VAR
                    // must be at least 10 characters long, or substring throws.
                    this.piParAlmacen = StringToInteger(this.oAgente.getVAR().substring(7, 10));
                    getActivity().setTitle("Precarga");
                    Inicio();

                } else {
                    this.CerrarActivity("Agente " + this.oGeneral.getAge() + " no encontrado.");
                }

            } else {
                this.CerrarActivity("ERROR en tabla GENERALES");
            }

        } else {
            this.CerrarActivity("No existe BD");
        }

        return view;

    }

    private void Inicio() {
        this.tvDescripcion.setText("");
        this.tvRes.setText("");
        this.tvTacto.setText("");
        this.etArticulo.requestFocus();
    }

    private void LeeParametros() {

        piDeciCan = this.oGeneral.getDeciCan();
        if (!FrmStart.lshEan) {

            // Character 6 of Plus selects a numeric keyboard when it is "0". This applies only
            // when EAN input is off. With EAN on, the field always accepts text.
            if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else
            etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);

        SharedPreferences prefe= getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // The stored flag is inverted: true gives "0" and false gives "1".
        boolean lPreparaLin=prefe.getBoolean( "LinNoTRZRec", false);
        if (lPreparaLin){
            this.pcPreparaLin="0";
        }else{
            this.pcPreparaLin="1";
        }
        // Calculating the MaxUV limit is on unless the preference turns it off.
        this.plCalMaxUV=prefe.getBoolean("MaxUV",true);

    }

    /**
     * piMax is one past the highest article index. For example, a maximum fiArt_Ind of 41 gives
     * 42.
     */
    private void NumeroArticulos() {
        int ultimoPed = 0;
        Cursor c = db.rawQuery("SELECT MAX(fiArt_Ind) FROM Articulos", null);
        if (c.moveToFirst()) {
            ultimoPed = (c.getInt(0));
            c.close();
        }
        piMax = ultimoPed + 1;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().setTitle("Precarga");

        getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
        // The item ids are the piM* constants that onOptionsItemSelected switches on, so the two
        // must stay in step.
        menu.add(0, piMAuto, 0, "Genera Automáticamente").getIntent();
        menu.add(0, piMImpReca, 0, "Consulta Precarga").getIntent();
        menu.add(0, piMActu, 0, "Actualiza Precarga").getIntent();
        menu.add(0, piMEnvio, 0, "Envia Precarga").getIntent();
        menu.add(0, piMAnula, 0, "Anula Precarga").getIntent();

        super.onCreateOptionsMenu(menu, inflater);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case piMAuto:
                GenerarPreca();
                return true;

            case piMImpReca:
                i = new Intent(getActivity(), FrmAcotaPrecarga.class);
                startActivity(i);

                return true;

            case piMActu:
                GenerarActu();
                return true;

            case piMEnvio:
                // Under the "DRT" licence, a precarga that has already been sent can only be sent
                // again after the key check. Otherwise the send screen opens directly.
                if (FrmStart.cshLicencia.equals("DRT")) {
                    if (gestorPRE.PreEnviada()) {
                        TestClave();
                    } else {
                        i = new Intent(getActivity(), FrmCommPre.class);
                        startActivity(i);
                    }

                } else {
                    i = new Intent(getActivity(), FrmCommPre.class);
                    startActivity(i);
                }
                return true;

            case piMAnula:
                DialogAnu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void eventosEDIT() {

        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // On leaving the article field with a code entered and no lookup already done, the
                // code is looked up. If the article has presentations, focus moves to the
                // presentation field. If not, the presentation is forced to "000" and the line
                // dialog opens.
                if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {



                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        if (TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        } else {


                            etPrese.setFocusable(false);
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();


                            // Cleared before TestArticulo so the line is treated as entered from
                            // the field, not from the OK button.
                            plPulsaOK = false;
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else {
                                Limpia();
                            }
                        }
                    } else {
                        // The lookup with the current presentation failed, but the article has
                        // presentations. The presentation field is unlocked rather than reporting
                        // the article as missing.
                        if (etPrese.getText().toString().equals("000")
                                && TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                        } else {
                            // While an EAN is being tested, the "not found" warning and the
                            // clearing are suppressed.
                            if (!plTesteandoEAN){
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }

                        }
                    }
                } else {
                    // Runs on gaining focus, or when no lookup is due. With an empty field it
                    // resets the input type and forces the keyboard, unless the screen is closing.
                    if (!plCerrado) {
                        piFoco = 1;
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals("")) {
                            gestorONE.Acerado();
                            if (!FrmStart.lshEan) {
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            } else {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                }

                            }
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }
                }

            }
        });

        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // ENTER follows the same rules as leaving the field, with one difference: an
                // unmatched code longer than 7 characters is treated as a scanned barcode, not
                // reported as missing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    //la tecla ENTER fue presionada

                    if (!etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            if (TienePrese(etArticulo.getText().toString())) {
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
                                    PintaArticulo();
                                    DialogoLin("", "", 0);
                                } else {
                                    Limpia();
                                }
                            }
                        } else {
                            if (etPrese.getText().toString().equals("000")
                                    && TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etArticulo.setNextFocusDownId(R.id.etPrese);
                            } else {
                                if (etArticulo.getText().toString().trim().length() > 7) {
                                    LeidoScan(etArticulo.getText().toString().trim());
                                } else {
                                    DialogoAviso("", "Artículo inexistente", "", false);
                                    Limpia();
                                }
                            }
                        }

                        // ENTER is consumed only when a code was entered. With an empty field it
                        // is left to default handling.
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted so the keyboard request runs after the focus change has been applied to
                // the view.
                etPrese.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                // On leaving the presentation field, the article is looked up again with the
                // presentation entered, and the line dialog opens on success.
                if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();

                        if (TestArticulo()) {
                            PintaArticulo();
                            DialogoLin("", "", 0);
                        } else {
                            Limpia();
                        }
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
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    //la tecla ENTER fue presionada

                    if (!etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            // pcPrese keeps the text as typed, while the field is then shown
                            // padded to three digits. For example, "7" is shown as "007".
                            pcPrese = etPrese.getText().toString();
                            etPrese.setText(String.format(Locale.getDefault(),"%03d", StringToInteger(pcPrese)));
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else {
                                Limpia();
                            }
                        } else {
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();

                        }

                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

    }

}
