/*
 * Collects the lot and date lines for one article (pcArticulo) and presentation (piPress) as rows
 * of the TmpONE table until their summed quantity equals the required total pdCANTOT, then reports
 * "Completado" or "Cancelar" to mListener. onCreateDialog builds the view, checks EmisorTRZ and
 * AlmacenTRZ to decide which lookup buttons may appear, then runs Sumando and CargaSpLOT, which
 * recompute totals from TmpONE and refill the spinner. The same pair runs again after every change
 * to TmpONE: an insert in ValidaLinea, a delete in BorraLinea, or lines returned by the nested
 * DialogoEAN. While quantity is still pending, DatosArtiTRZ and RecogerEAN prepare an entry form
 * whose visible and mandatory fields follow five-position flag strings. The caller fills the
 * public fields (db, pcArticulo, piPress, pdCANTOT, mListener, flag strings) before showing the
 * dialog, and the yes/no checks in ValidaLinea block inside nested Looper loops.
 */
package welrozo.uti;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.adapters.ComboAdapter;
import welrozo.app.FrmSoap;
import welrozo.app.FrmStart;
import welrozo.app.R;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTmpXml;
import welrozo.beans.AlmaWWTRZ;
import welrozo.beans.AlmacenTRZ;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpONE;
import welrozo.beans.TmpXml;

public class DialogoTRZ extends DialogFragment implements DialogoEAN.onSubmitListener {

    /**
     * Receives "Cancelar" and "Completado" from this dialog; each result ends the collection from
     * the host's side.
     */
    public onSubmitListener mListener;
    /**
     * Assigned only from outside this class; handed back to mListener on the cancel path and when
     * the dialog's own buttons complete the total.
     */
    public TmpONE oTmpONE;
    /**
     * Scratch holder for the TmpONE row of one lot, filled in ExiArticuloTRZ so its quantity can
     * be subtracted from stock.
     */
    public TmpONE oTmpONE2;
    private TmpXml oTmpXml;
    /**
     * Required total quantity; the pending amount pdCANTOT - pdCANSUM decides whether the entry
     * form reopens or the dialog completes.
     */
    public float pdCANTOT;
    /**
     * Sum of the unit column (index 12) over all TmpONE rows, rebuilt from zero by each Sumando
     * call.
     */
    private float pdUNDSUM;
    /**
     * Required total units; when it is zero the units field is not shown by RecogerEAN and no unit
     * prefill happens.
     */
    public float pdUNDTOT;
    /**
     * Presentation code; some queries format it as three digits ("%03d", so 5 becomes "005") and
     * others use the plain integer.
     */
    public int piPress;
    /**
     * Target of the on-screen keypad: 1 writes to etCan, 2 writes to etLote, and any other value
     * (0 before the first focus) makes Pulsa and PulsaMenos do nothing.
     */
    private int piFoco;
    public String pcArticulo;
    private Spinner spLotes;
    private TextView tvCan;
    private TextView tvUnd;
    private TextView tvLote;
    private TextView tvFcad;
    private TextView tvFcon;
    private TextView tvFenv;
    private TextView tvFfab;
    private EditText etCan;
    private EditText etUnd;
    private EditText etLote;
    private EditText etCad;
    private EditText etCon;
    private EditText etEnv;
    private EditText etFab;
    /**
     * True from RecogerEAN until a successful insert; ValidaLinea refuses to save while it is
     * false.
     */
    private boolean plNueva = false;
    private Button btnMas;
    private Button btnAnula;
    private Button btnCancelar;
    private Button btnOK;
    private Button btnSOAP;
    private Button btnCamion;
    private Button btnTodo;
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btncoma;
    private Button btnmenos;
    private Button btnretro;
    private Button btnsig;
    /**
     * True in landscape; together with plDispoGrande false it swaps the soft keyboard for the
     * built-in keypad layout.
     */
    private boolean plTumbado;
    private LinearLayout lyTeclado;
    private LinearLayout lyVer;
    private LinearLayout lyUnd;
    private TextView lblSUM;
    /**
     * With quantity pending at open, plTRZLista true and plPulsaLV false makes onCreateDialog
     * report "Cancelar" immediately instead of opening the form.
     */
    public boolean plTRZLista;
    public boolean plPulsaLV;
    /**
     * Set, together with plVerSOAP, when EmisorTRZ has any row for this article and presentation;
     * both are required before btnSOAP is shown.
     */
    private boolean plTRZCentral = false;
    private boolean plVerSOAP = false;
    /**
     * Set when AlmacenTRZ has any row for this article and presentation; it allows btnCamion to be
     * shown.
     */
    private boolean plVerCamion = false;
    public boolean plEANExce;
    public boolean plEANExceRec;
    /**
     * Fallback mandatory-field flags used by CampoMal and SOAPCentral when ArtiTRZ has no row;
     * positions 0 to 4 map to lot, Fcad, Fcon, Fenv and Ffab, so at least five characters are
     * needed.
     */
    public String pcGenTRZObli;
    /**
     * Characters at indexes 13 and 14 give the default TipoCla and OrdeCla sent to FrmSoap, so the
     * string needs at least 15 characters.
     */
    public String pcGenFUN;
    public String pcGenTRZPide;
    /**
     * Decimal places for quantities; values 0 to 6 get a matching pattern in fFormataVer, anything
     * else is shown as an integer.
     */
    public int piDeciCan;
    /**
     * Pending quantity copied by Sumando and passed to DialogoEAN as the remaining amount.
     */
    private float pdCanPend;
    /**
     * Set when a scan finished through btnMas's key listener; it lets a completed scan dismiss
     * this dialog and makes the very next btnMas click only clear the flag.
     */
    private boolean plYASCAN = false;
    private float pdCANSUM;
    private Combo oCombo;
    /**
     * pcSObli and pcSPide hold the ArtiTRZ flag strings (columns 3 and 4) loaded by DatosArtiTRZ;
     * pcSPide decides which fields RecogerEAN shows and pcSObli goes to DialogoEAN.
     */
    private String pcSObli;
    private String pcSPide;
    private TextView lblTOT;
    private TextView lblPEN;
    /**
     * One-shot request set after a scan returns: the next focus on etLote (or SIG pressed on it)
     * sends focus back to etCan and clears the flag.
     */
    private boolean plFijar = false;
    /**
     * Shared result of the older-lot and stock checks; ExistenciasTRZ and ExistsenciasTRZ also
     * write it while ValidaLinea reads it.
     */
    private boolean plContinua;

    private GestorBD myBDAdapter;

    public SQLiteDatabase db;
    private GestorTmpONE gestorONE;
    public GestorTmpXml gestorXML;
    public GestorAlmacenTRZ gestorALMATRZ;
    private AlmacenTRZ oAlmaTRZ;

    public GestorAlmaWWTRZ gestorALMAWWTRZ;
    private AlmaWWTRZ oAlmaWWTRZ;

    /**
     * Blocks a second FrmSoap launch from btnCamion until onActivityResult, or a failed ArtiTRZ
     * read in SOAPCentral, clears it.
     */
    private boolean plYabtnCamion=false;
    /**
     * Remembers which button launched FrmSoap (1 for btnSOAP, 2 for btnCamion) so onActivityResult
     * reads the matching table.
     */
    private int piOpci;
    /**
     * Characters typed into btnMas by a hardware keyboard or scanner, accumulated until Enter
     * sends them to DialogoEAN.
     */
    private String pcWW = "";
    /**
     * Becomes "1" once Sumando sees a last row with nonzero units; it stays "1" for the life of
     * the dialog and enables the unit rewrite in the overflow case.
     */
    private String pcSiUnd = "";

    /**
     * Shared by DialogAnu, DialogoAviso and DialogoAvisoExis; each call replaces the reference,
     * and DialogoAvisoExis dismisses the previous one first.
     */
    private Dialog customDialog = null;
    private Handler handler = null;
    /**
     * True while a DialogoAviso is open; cleared by any of its buttons.
     */
    boolean plYaDialog = false;

    /**
     * Answer of the last yes/no dialog (true for Si); read by the caller only after the blocking
     * loop returns.
     */
    boolean plResul;
    boolean plINI=true;
    /**
     * Re-armed by RecogerEAN so the first scanner key on etCan wipes the prefilled pending
     * quantity, letting the scanned text replace it.
     */
    private boolean plSitexto = true;
    /**
     * Character at index 27 selects the stock rule: "0" or "1" skip the check, "3" blocks on
     * shortage, "2" asks, anything else lets the line through; at least 28 characters are
     * required.
     */
    public String pcUsuVAR;
    public String pcUsuExiControl;
    /**
     * Lot of the last TmpONE row in fiONE_ind order, refreshed by CargaSpLOT; btnTodo copies it
     * into an empty lot field.
     */
    private String pcUltimoLote;
    /**
     * When nothing is pending at open, true reports "Completado" at once instead of leaving the
     * list on screen.
     */
    public boolean plXM = false;
    /**
     * "1" turns on the older-lot warning in ValidaLinea (skipped when plRecarga is true); it is
     * also forwarded to DialogoEAN.
     */
    public String pcLoteAnt;
    public General oGeneral;
    /**
     * True when both screen dimensions are at least 1000 pixels; large screens keep the soft
     * keyboard even in landscape.
     */
    private boolean plDispoGrande;
    /**
     * When true, ValidaLinea skips both the older-lot warning and the stock check.
     */
    public boolean plRecarga = false;
    private TextView lblAG1;
    private TextView lblAG2;
    private int piPantawidth;
    private int piPantaheight;
    private boolean plSwPri;

    DialogoEAN EANDialogo;

    /**
     * Builds the full-screen dialog, wires every control, decides from EmisorTRZ and AlmacenTRZ
     * which lookup buttons are allowed, loads totals and lines, and then either opens the entry
     * form for the pending quantity or settles the dialog. Any exception is shown as a Toast and
     * the dialog is still returned, possibly half-initialised.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Both values are raw pixel counts; for example 1080 by 1920 sets plDispoGrande true,
        // while 720 by 1280 leaves it false and allows the on-screen keypad in landscape.
        float dpHeight = metrics.heightPixels;
        float dpWidth = metrics.widthPixels;

        piPantawidth = (int) dpWidth;
        piPantaheight = (int) dpHeight;

        if (piPantawidth >=1000 && piPantaheight >= 1000) {
            plDispoGrande = true;
        }
        else {
            plDispoGrande = false;
        }

        // Asks for the soft keyboard at open; ParametrosTumbado later overrides the host window's
        // mode depending on orientation and size.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialogo_trz);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Locks the host activity to whichever orientation it has now, so the layout chosen below
        // stays valid while the dialog is open.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        spLotes = dialog.findViewById(R.id.spinner1);

        // The combo code of each entry is the row's fiONE_ind formatted as three digits by
        // CargaSpLOT; it is passed on to PintaONE.
        spLotes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                String cCod = adap.getCodigo(position);
                PintaONE(cCod);

            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        tvCan = dialog.findViewById(R.id.tvCan);
        tvUnd = dialog.findViewById(R.id.tvUnd);
        tvLote = dialog.findViewById(R.id.tvLote);
        tvFcad = dialog.findViewById(R.id.tvFcad);
        tvFcon = dialog.findViewById(R.id.tvFcon);
        tvFenv = dialog.findViewById(R.id.tvFenv);
        tvFfab = dialog.findViewById(R.id.tvFfab);
        etCan = dialog.findViewById(R.id.etCan);
        etUnd = dialog.findViewById(R.id.etUnd);
        etLote = dialog.findViewById(R.id.etLote);
        etCad = dialog.findViewById(R.id.etCad);
        etCon = dialog.findViewById(R.id.etCon);
        etEnv = dialog.findViewById(R.id.etEnv);
        etFab = dialog.findViewById(R.id.etFab);


        lblPEN = dialog.findViewById(R.id.lblPEN);
        lblSUM = dialog.findViewById(R.id.lblSUM);
        lblTOT = dialog.findViewById(R.id.lblTOT);
        lblAG1 = dialog.findViewById(R.id.txtlbl5);
        lblAG2 = dialog.findViewById(R.id.lblAGRU);


        lyTeclado = dialog.findViewById(R.id.lyTeclado);

        btn0 = dialog.findViewById(R.id.btn0);
        btn1 = dialog.findViewById(R.id.btn1);
        btn2 = dialog.findViewById(R.id.btn2);
        btn3 = dialog.findViewById(R.id.btn3);
        btn4 = dialog.findViewById(R.id.btn4);
        btn5 = dialog.findViewById(R.id.btn5);
        btn6 = dialog.findViewById(R.id.btn6);
        btn7 = dialog.findViewById(R.id.btn7);
        btn8 = dialog.findViewById(R.id.btn8);
        btn9 = dialog.findViewById(R.id.btn9);
        btncoma = dialog.findViewById(R.id.btncoma);
        btnmenos = dialog.findViewById(R.id.btnmenos);
        btnretro = dialog.findViewById(R.id.btnretro);
        btnsig = dialog.findViewById(R.id.btnsig);


        // Each keypad button goes through Pulsa, which writes into the field named by piFoco;
        // "RETRO" deletes one character and "SIG" confirms the field.
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("0");
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("1");
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("2");
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("3");
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("4");
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("5");
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("6");
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("7");
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("8");
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("9");
            }
        });
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("0");
            }
        });
        btncoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa(",");
            }
        });
        // Flips the sign of the quantity in etCan; a negative line passes ValidaLinea because only
        // an excess over the pending amount is rejected.
        btnmenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaMenos();
            }
        });
        btnretro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("RETRO");
            }
        });
        btnsig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("SIG");
            }
        });
        // plTumbado has to be known before ParametrosTumbado runs, and lyTeclado has to be looked
        // up first because that method changes its visibility.
        int display_mode = getResources().getConfiguration().orientation;
        if (display_mode == Configuration.ORIENTATION_PORTRAIT) {
            plTumbado = false;
        } else {
            plTumbado = true;
        }

        ParametrosTumbado();

        lyVer = dialog.findViewById(R.id.lyVer);
        lyUnd = dialog.findViewById(R.id.lyUnd);
        btnTodo = dialog.findViewById(R.id.btntodo);

        // Acts only when there is a previous lot and the lot field is still empty: it reuses that
        // lot and saves the quantity currently in etCan through the usual validation.
        btnTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pcUltimoLote.trim().equals("")) {
                    if ( etLote.getText().toString().trim().equals("")) {
                        etLote.setText(pcUltimoLote.trim());
                        ValidaLinea();
                    }
                }
            }
        });



        // Reports cancellation without touching TmpONE, so lines already saved stay in the table
        // for the host to handle.
        btnCancelar = dialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setOnSubmitListener("Cancelar", oTmpONE);
            }
        });

        btnAnula = dialog.findViewById(R.id.btnanular);
        btnAnula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Anular();
            }
        });

        // A key-driven scan sets plYASCAN before the matching click arrives, so that click only
        // clears the flag; a normal tap opens the entry form.
        btnMas = dialog.findViewById(R.id.btnmas);
        btnMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!plYASCAN) {
                    lyVer.setVisibility(View.VISIBLE);
                    DatosArtiTRZ();
                    RecogerEAN();
                } else {
                    plYASCAN = false;
                }
            }
        });

        btnOK = dialog.findViewById(R.id.btnaceptar);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidaLinea();
            }
        });

        btnSOAP = dialog.findViewById(R.id.btnsoap);
        btnSOAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SOAPCentral(1,v);

            }
        });

        // The flag is set after the first tap, so repeated taps do nothing until onActivityResult
        // clears it.
        btnCamion = dialog.findViewById(R.id.btncamion);
        btnCamion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!plYabtnCamion) {
                    SOAPCentral(2,v);
                }
                plYabtnCamion = true;
            }
        });

        try {
            // Only a db that exists but is closed is reopened; a null db is not opened here, and
            // the first query then throws into the catch below.
            if (db != null && !db.isOpen()) {
                AbrirBD();
            }

            // Scanner input carries letters, so etCan switches to plain text input when
            // FrmStart.lshEan is set.
            if (FrmStart.lshEan==true)  {
                etCan.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // Any matching row is enough; the loop body only sets the flags, so the row count does
            // not matter. With piPress 5 the condition compares against "005".
            String cQuery = "SELECT * FROM EmisorTRZ " +
                    "WHERE EmisorTRZ.fcETRZCodigo = '" + pcArticulo + "'" +
                    " AND EmisorTRZ.fiETRZPres = " + String.format(Locale.getDefault(), "%03d", piPress);
            Cursor rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    plTRZCentral = true;
                    plVerSOAP = true;
                } while (rdr.moveToNext());
            }

            rdr.close();

            cQuery = "SELECT * FROM AlmacenTRZ " +
                    "WHERE AlmacenTRZ.fcTRZCodigo = '" + pcArticulo + "'" +
                    " AND AlmacenTRZ.fiTRZPres = " + String.format(Locale.getDefault(), "%03d", piPress);
            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    plVerCamion = true;
                } while (rdr.moveToNext());
            }

            rdr.close();

            // Order matters: the gestores must exist before Sumando, which may rewrite a row
            // through gestorONE; Sumando must run before CargaSpLOT, which shows btnTodo only when
            // Sumando left btnMas visible.
            btnOK.setVisibility(View.GONE);
            btnTodo.setVisibility(View.GONE);
            CargaGestores();
            EventosEDIT();
            Sumando();
            CargaSpLOT();


            dialog.show();

            // With quantity pending the form opens straight away (unless a list launch without a
            // press cancels it); with nothing pending the saved lines are shown, or "Completado"
            // is sent at once when plXM is set.
            if (pdCANTOT - pdCANSUM != 0) {

                if (plTRZLista && !plPulsaLV) {
                    mListener.setOnSubmitListener("Cancelar", oTmpONE);
                } else {
                    lyVer.setVisibility(View.VISIBLE);
                    DatosArtiTRZ();
                    RecogerEAN();

                }

            } else {
                if (!plXM) {
                    btnOK.setVisibility(View.GONE);
                    spLotes.requestFocus();

                } else {
                    mListener.setOnSubmitListener("Completado", oTmpONE);
                }
            }


        } catch (Exception mError) {
            Toast.makeText(getActivity(), "onCreateDialog() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }
        return dialog;

    }

    /**
     * Builds the table helpers around the current db; it must run again whenever AbrirBD replaces
     * db, as onActivityResult does.
     */
    private void CargaGestores() {
        try {

            gestorONE = new GestorTmpONE(db);

            gestorALMATRZ = new GestorAlmacenTRZ(db);

            gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "" + mError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Installs the listeners that turn hardware keys, scanner input and focus changes into
     * quantity entry or barcode reads. It is called once from onCreateDialog, after the views
     * exist.
     */
    private void EventosEDIT() {
        try {
            // While btnMas has focus, printable keys are buffered in pcWW and Enter sends the
            // buffer to DialogoEAN as a scan; returning false lets the key continue to normal
            // handling.
            btnMas.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            plYASCAN = true;
                            DatosArtiTRZ();
                            LeidoScan(pcWW);
                            pcWW = "";
                        } else {
                            char pressedKey = (char) event.getUnicodeChar();

                            // Keys without a printable character (getUnicodeChar returns 0), such
                            // as Shift, are not buffered.
                            if (event.getUnicodeChar() != 0) {
                                pcWW = pcWW + pressedKey;
                            }
                        }
                    }
                    return false;
                }
            });

            etCan.setOnKeyListener(new View.OnKeyListener() {
                @SuppressLint("WrongConstant")
                @Override
                public boolean onKey(View v, int keycode, KeyEvent event) {
                    // Clears the prefilled quantity on the first key whose name is
                    // "KEYCODE_SCANNER", so scanner output does not get appended to the pending
                    // amount.
                    if ("KEYCODE_SCANNER".equals(KeyEvent.keyCodeToString(keycode)) && plSitexto) {
                        etCan.setText("");
                        plSitexto = false;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // On Enter, text of 15 characters or fewer is treated as a typed quantity
                        // and reformatted, while longer text is treated as a barcode: for example
                        // "12,5" is reformatted and a 16-character code goes to DialogoEAN. A
                        // field holding "0" does neither.
                        if (keycode == KeyEvent.KEYCODE_ENTER && !etCan.getText().toString().trim().equals("0")) {

                            if (etCan.getText().toString().trim().length() <= 15) {
                                PulsaENTERCan();
                                return true;
                            }
                            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                LeidoScan(etCan.getText().toString().trim());
                                return false;
                            }
                        }
                    }

                    return false;
                }
            });
            etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @SuppressLint("WrongConstant")
                public void onFocusChange(View v, boolean hasFocus) {
                    // Small screens in landscape get TYPE_NULL so no soft keyboard appears and the
                    // built-in keypad is used; otherwise the raw input type is set to the 12-key
                    // value.
                    if (hasFocus == true) {
                        if (plDispoGrande == false && plTumbado == true) {
                            etCan.setInputType(InputType.TYPE_NULL);
                        } else {
                            etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                        }

                        piFoco = 1;


                        // Selects from the cursor to the end so the next keypress replaces the
                        // prefilled amount rather than appending to it.
                        int startSelection = etCan.getSelectionStart();
                        int endSelection = etCan.getText().toString().length();
                        etCan.setSelection(startSelection, endSelection);
                    }
                }
            });

            etCan.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    String mm;
                    if (etCan.getText().toString().trim().length() > 0 && etCan.getText().toString().charAt(s.length()-1) == '#') {
                        mm = s.toString().substring(0,s.length()-1)+".";
                        etCan.setText(mm);
                        etCan.setSelection(etCan.length());
                    }

                }
            });

            etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus on etLote makes the keypad write there; a pending plFijar
                    // sends focus back to etCan once.
                    if (hasFocus == true) {
                        piFoco = 2;
                        if (plFijar) {
                            plFijar = false;
                            etCan.requestFocus();
                        }
                    }
                }
            });

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "EventosEDIT() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Normalises etCan: text that MdShared.isNumerico rejects becomes 0, and the value is redrawn
     * with piDeciCan decimals, for example "3,5" with 2 decimals becomes 3.50 using the default
     * locale's separator.
     */
    private void PulsaENTERCan() {
        float dCan = 0;

        try {
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
                dCan = StringTofloat(etCan.getText().toString().trim());

            etCan.setText(fFormataVer(dCan, piDeciCan));

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "PulsaENTERCan() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every scan, whether it comes from btnMas or from a long etCan entry, goes through
     * DialogoEAN.
     */
    private void LeidoScan(String cLeido) {

        DialogoEAN(cLeido);
    }

    /**
     * Callback from DialogoEAN. "LeeBarras" reloads totals and lines from TmpONE; "Maximo" and
     * "Cancelar" only clear the form. In every case the EAN dialog is dismissed at the end. The
     * oTmpONE parameter hides the field, so "Completado" here forwards the object DialogoEAN
     * passed in.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID){
        try {
            if ( arg.trim().equals("LeeBarras")){

                Sumando();
                CargaSpLOT();
                spLotes.setEnabled(true);

                // A scan started from btnMas that completes the total closes this dialog directly,
                // without a "Completado" call to mListener.
                if (plYASCAN && (pdCANTOT - pdCANSUM == 0)) {
                    dismiss();
                }
                else {
                    if (pdCANTOT - pdCANSUM != 0) {
                        lyVer.setVisibility(View.VISIBLE);
                        DatosArtiTRZ();
                        RecogerEAN();
                        // Reopening the form after a scan sets plFijar, so focus that lands on
                        // etLote is bounced back to etCan.
                        plFijar = true;
                        etCan.requestFocus();

                    } else {
                        mListener.setOnSubmitListener("Completado", oTmpONE);
                    }
                }
            }
            else if ( arg.trim().equals("Maximo")) {
                LimpiaLOTE();

            }
            else if (arg.trim().equals("Cancelar")) {
                LimpiaLOTE();
            }

            EANDialogo.dismiss();

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "setOnSubmitListener() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens DialogoEAN for one read, giving it this dialog's database, helpers and settings plus
     * the pending quantity; pcSObli comes from the DatosArtiTRZ call that precedes each scan. Its
     * result comes back through setOnSubmitListener above.
     */
    private void DialogoEAN(String cLeido) {
        try {
            EANDialogo = new DialogoEAN();
            EANDialogo.mListener = this;
            EANDialogo.setCancelable(false);

            EANDialogo.pcLeido = cLeido;
            EANDialogo.pcYaArticulo = pcArticulo;
            EANDialogo.piYaPress = piPress;
            EANDialogo.pdCantResto = pdCanPend;
            EANDialogo.plEANExce = plEANExce;
            EANDialogo.plEANExceRec = plEANExceRec;
            EANDialogo.db = db;
            EANDialogo.pcGenTRZObli = pcSObli;
            EANDialogo.piDeciCan = piDeciCan;
            EANDialogo.gestorONE = gestorONE;
            EANDialogo.plRecoTrz = true;
            EANDialogo.gestorXML= gestorXML;
            EANDialogo.gestorALMATRZ = gestorALMATRZ;
            EANDialogo.pcUsuExiControl = pcUsuExiControl;
            EANDialogo.plExistTRZ = true;
            EANDialogo.oGeneral = oGeneral;
            EANDialogo.plRecarga = plRecarga;
            EANDialogo.pcLoteAnt = pcLoteAnt;

            EANDialogo.show(getFragmentManager(), "");
        } catch (Exception mError) {
            Toast.makeText(getActivity(), "DialogoEAN() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Recomputes pdCANSUM and pdUNDSUM from every TmpONE row (quantity column 11, units column
     * 12), redraws the total, sum and pending labels, and decides which action buttons remain. The
     * sum is rounded to piDeciCan after each addition through MdShared.Redondea.
     */
    private void Sumando() {
        float dCAN;
        int iUnd;
        int iID;
        int iNum = 0;
        try {
            iID = 0;
            iUnd = 0;
            String cQuery = "SELECT * FROM TmpONE";
            pdCANSUM = (float)0;
            pdUNDSUM = (float)0;
            Cursor rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                // iUnd and iID are overwritten on each row, so after the loop they belong to the
                // last row read.
                do {

                    dCAN = rdr.getFloat(11);
                    iUnd = rdr.getInt(12);
                    pdCANSUM = MdShared.Redondea(pdCANSUM + dCAN,piDeciCan);
                    pdUNDSUM = pdUNDSUM + (float)iUnd;
                    iID = rdr.getInt(0);
                    iNum++;

                } while (rdr.moveToNext());
            }

            rdr.close();

            // Only the last row's units decide whether the units area is shown; an empty table
            // leaves iUnd at 0 and hides it.
            if (iUnd != 0) {
                lyUnd.setVisibility(View.VISIBLE);
                pcSiUnd = "1";
            }
            else {
                lyUnd.setVisibility(View.GONE);
            }

            lblTOT.setText(fFormataVer(pdCANTOT, piDeciCan));
            lblSUM.setText(fFormataVer(pdCANSUM, piDeciCan));
            lblPEN.setText(fFormataVer(pdCANTOT - pdCANSUM, piDeciCan));
            pdCanPend = pdCANTOT - pdCANSUM;
            CalculaAgru();

            if (pdCANTOT - pdCANSUM != 0) {
                // A single line that overshoots is trimmed to the total: with a total of 10 and
                // one row of 12, the row is rewritten to 10, pending becomes 0 and the buttons are
                // hidden. With two or more rows an overshoot is not trimmed; pending is negative
                // and btnMas stays visible.
                if (pdCANSUM > pdCANTOT && iNum==1){
                    gestorONE.RegrabaCAN(iID, pdCANTOT);
                    pdCANSUM = pdCANTOT;
                    if (pcSiUnd.trim().equals("1") && pdUNDTOT != (float)0) {
                        gestorONE.RegrabaUND(iID, (int)pdUNDTOT);
                        pdUNDSUM = pdUNDTOT;
                    }
                    lblSUM.setText(fFormataVer(pdCANSUM, piDeciCan));
                    lblPEN.setText(fFormataVer(pdCANTOT - pdCANSUM, piDeciCan));
                    pdCanPend = pdCANTOT - pdCANSUM;
                    CalculaAgru();
                    btnMas.setVisibility(View.GONE);
                    btnTodo.setVisibility(View.GONE);
                    btnOK.setVisibility(View.GONE);
                }
                else {
                    btnMas.setVisibility(View.VISIBLE);
                }

            } else {
                btnMas.setVisibility(View.GONE);
                btnTodo.setVisibility(View.GONE);
                btnOK.setVisibility(View.GONE);

            }

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "Sumando() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows the pending quantity as whole groups plus a remainder. The divisor is fdArtMult times
     * fdArtUndCom times fdArtUndLog from ARTICULOS. For example, 50 pending with 2, 3 and 4 gives
     * a divisor of 24 and a label of "2(2)"; -50 shows "-2(-2)".
     */
    private void CalculaAgru() {
        float dULog = 0;
        float dUCom = 0;
        float dMulti = 0;
        float dDivi = 0;
        String cTexto;
        float dAgru = 0;
        float dCan;
        float dResto = 0;
        boolean lOK = false;
        boolean lNeg = false;

        try {

            dCan = pdCANTOT - pdCANSUM;
            if (dCan != 0) {
                String cQuery = "SELECT fdArtMult, fdArtUndCsm, fdArtUndCom, fdArtUndLog FROM ARTICULOS" +
                        " WHERE Articulos.fcArtCodigo= '" + pcArticulo + "' AND fiArtPrese = " + piPress;
                Cursor rdr = db.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        dMulti = rdr.getFloat(0);
                        dUCom = rdr.getFloat(2);
                        dULog = rdr.getFloat(3);

                    } while (rdr.moveToNext());
                }
                rdr.close();

                // If either unit factor is zero the divisor stays 0, and the labels are hidden
                // below.
                if (dULog != 0 && dUCom != 0) {
                    dDivi = dMulti * dUCom * dULog;
                }

                if (dDivi != 0) {
                    // The division runs on the absolute value and the signs are restored
                    // afterwards, so a negative pending amount mirrors the positive result.
                    if (dCan < 0) {
                        lNeg = true;
                        dCan = 0-dCan;

                    }
                    dAgru = (int) (dCan / dDivi);
                    dResto = dCan % dDivi;

                    if (lNeg) {
                        dCan = 0-dCan;
                        dAgru = 0-dAgru;
                        dResto = 0-dResto;

                    }
                }
                // The labels appear only when at least one whole group fits; 20 pending with a
                // divisor of 24 gives zero groups and hides them even though a remainder exists.
                if (dAgru != 0) {
                    lOK = true;
                }
            }

            if (lOK) {
                lblAG1.setVisibility(View.VISIBLE);
                lblAG2.setVisibility(View.VISIBLE);
                cTexto = String.format(Locale.getDefault(), "%.0f", dAgru).trim();
                if (dResto != 0) {
                    cTexto = cTexto + "("+String.format(Locale.getDefault(), "%.0f", dResto).trim()+")";
                }
                lblAG2.setText(cTexto);
            } else {
                lblAG1.setVisibility(View.GONE);
                lblAG2.setVisibility(View.GONE);
            }

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "CalculaAgru() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private void PintaONE(String cCod) {
    }

    /**
     * Hides every entry field and the two lookup buttons and resets their text, with quantity and
     * units set to "0". The units field itself, btnOK and lyVer keep their visibility.
     */
    private void LimpiaLOTE() {
        try {
            tvCan.setVisibility(View.GONE);
            tvLote.setVisibility(View.GONE);
            tvFcad.setVisibility(View.GONE);
            tvFcon.setVisibility(View.GONE);
            tvFenv.setVisibility(View.GONE);
            tvFfab.setVisibility(View.GONE);
            btnSOAP.setVisibility(View.GONE);
            btnCamion.setVisibility(View.GONE);
            etCan.setVisibility(View.GONE);
            etLote.setVisibility(View.GONE);
            etCad.setVisibility(View.GONE);
            etCon.setVisibility(View.GONE);
            etEnv.setVisibility(View.GONE);
            etFab.setVisibility(View.GONE);
            etLote.setText("");
            etCan.setText("0");
            etUnd.setText("0");
            etCad.setText("");
            etCon.setText("");
            etEnv.setText("");
            etFab.setText("");

        }
        catch (Exception mError) {
            Toast.makeText(getActivity(), "LimpiaLOTE() "+mError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refills the spinner with one entry per TmpONE row in fiONE_ind order. Each entry's code is
     * the id as three digits and its label is the padded quantity and the lot. The first entry is
     * always selected.
     */
    private void CargaSpLOT() {

        String cCod;
        String cCan;
        String cQuery;
        Cursor rdr1;
        int iPos=0;
        int iPosSpinner=0;
        try {
            pcUltimoLote = "";
            ArrayList<Combo> arrONE = new ArrayList<Combo>();
            cQuery = "SELECT * FROM TmpONE ORDER BY TmpONE.fiONE_ind";
            rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst()) {
                do {
                    cCod = String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    cCan = fFormataVer(rdr1.getFloat(11),piDeciCan);
                    cCan = MdShared.LPAD(cCan, 8);

                    oCombo = new Combo(cCod, "CANT: " + cCan + "  LOTE: " + rdr1.getString(4).trim());
                    arrONE.add(oCombo);
                    // After the loop this holds the lot of the highest fiONE_ind, or stays "" when
                    // the table is empty.
                    pcUltimoLote = rdr1.getString(4);

                    iPos++;

                } while (rdr1.moveToNext());

            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(getActivity(), arrONE);
            spLotes.setAdapter(adap);
            spLotes.setSelection(iPosSpinner);

            // Every reload hides the entry area, so callers that need the form again show lyVer
            // after calling this.
            lyVer.setVisibility(View.GONE);

            // btnTodo needs a previous lot and, because it saves through the form, also needs
            // btnMas to be visible, which means quantity is still pending.
            if (pcUltimoLote.trim().equals("")) {
                btnTodo.setVisibility(View.GONE);
            } else if (btnMas.getVisibility() == View.VISIBLE) {
                btnTodo.setVisibility(View.VISIBLE);
            }

        } catch (Exception mError) {
            DialogoAviso("Lineas TRZ recogidas", "Error cargando lineas", mError.getMessage(), false, true, true);

        }
    }

    /**
     * Clears the form and loads the flag strings for the current article from ArtiTRZ; if several
     * rows match, the last one wins. With no row both strings stay "100000", so only the lot
     * position is set.
     */
    private void DatosArtiTRZ() {
        String cQuery;
        Cursor rdr;

        try {

            LimpiaLOTE();

            pcSObli = "100000";
            pcSPide = "100000";
            cQuery = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = '" + pcArticulo + "' AND fiArtTRZPres = " + piPress;
            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    pcSObli = rdr.getString(3);
                    pcSPide = rdr.getString(4);

                } while (rdr.moveToNext());
            }
            rdr.close();

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "DatosArtiTRZ() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the entry form: it locks the spinner, marks a new line as pending, shows the fields
     * requested by pcSPide, and prefills the pending quantity and units. pcSPide must have at
     * least five characters; a shorter value throws into the catch and the remaining steps do not
     * run.
     */
    private void RecogerEAN() {

        try {

            spLotes.setEnabled(false);
            etCan.setEnabled(true);
            etLote.setEnabled(true);
            etCad.setEnabled(true);
            etCon.setEnabled(true);
            etEnv.setEnabled(true);
            etFab.setEnabled(true);
            plNueva = true;

            btnOK.setVisibility(View.VISIBLE);


            tvCan.setVisibility(View.VISIBLE);
            etCan.setVisibility(View.VISIBLE);

            if (pdUNDTOT != 0) {
                tvUnd.setVisibility(View.VISIBLE);
                etUnd.setVisibility(View.VISIBLE);
            }

            if (plTRZCentral && plVerSOAP && !pcArticulo.trim().equals("")) {
                btnSOAP.setVisibility(View.VISIBLE);
            }

            if (plVerCamion && !pcArticulo.trim().equals("")) {
                btnCamion.setVisibility(View.VISIBLE);
            }

            // Position 0 shows lot, 1 Fcad, 2 Fcon, 3 Fenv and 4 Ffab; for example "110000" shows
            // lot and Fcad only.
            if (!pcSPide.trim().equals("") && pcSPide.substring(0, 1).trim().equals("1")) {
                tvLote.setVisibility(View.VISIBLE);
                etLote.setVisibility(View.VISIBLE);
            }
            if (!pcSPide.trim().equals("") && pcSPide.substring(1, 2).trim().equals("1")) {
                tvFcad.setVisibility(View.VISIBLE);
                etCad.setVisibility(View.VISIBLE);
            }
            if (!pcSPide.trim().equals("") && pcSPide.substring(2, 3).trim().equals("1")) {
                tvFcon.setVisibility(View.VISIBLE);
                etCon.setVisibility(View.VISIBLE);
            }
            if (!pcSPide.trim().equals("") && pcSPide.substring(3, 4).trim().equals("1")) {
                tvFenv.setVisibility(View.VISIBLE);
                etEnv.setVisibility(View.VISIBLE);
            }
            if (!pcSPide.trim().equals("") && pcSPide.substring(4, 5).trim().equals("1")) {
                tvFfab.setVisibility(View.VISIBLE);
                etFab.setVisibility(View.VISIBLE);
            }

            // With a total of 10 and 4 already saved, etCan is prefilled with 6 and fully selected
            // so typing replaces it; units are prefilled the same way with no decimals.
            if (pdCANTOT - pdCANSUM != 0) {

                etCan.setText(fFormataVer(pdCANTOT - pdCANSUM,piDeciCan));
                int startSelection = etCan.getSelectionStart();
                int endSelection = etCan.getText().toString().length();
                etCan.setSelection(startSelection, endSelection);

                if (pdUNDTOT - pdUNDSUM != 0) {
                    etUnd.setText(fFormataVer(pdUNDTOT - pdUNDSUM,0));
                }

            }
            etCan.requestFocus();
            plSitexto = true;

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "RecogerEAN() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirms that the spinner's selected line still exists in TmpONE before asking to delete it.
     * An empty spinner gives a null selection, which falls into the catch and shows the same
     * message.
     */
    private void Anular() {
        boolean lExiste = false;

        try {
            oCombo = (Combo) spLotes.getSelectedItem();
            int iInd = StringToInteger(oCombo.getCod());

            String cQuery = "SELECT * FROM TmpONE " +
                    "WHERE TmpONE.fiONE_ind = " + iInd;

            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    lExiste = true;

                } while (rdr.moveToNext());
            }

            rdr.close();
            if (lExiste) {
                DialogAnu();
            } else {
                Aviso("No existen lotes recogidos");
            }

        } catch (Exception mError) {
            Aviso("No existen lotes recogidos");
        }
    }

    /**
     * Asks for confirmation; on Si it deletes the selected line, recomputes totals and reloads the
     * spinner, then passes the new selection (or "0" when none is left) to PintaONE.
     */
    public void DialogAnu() {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView ed2 = customDialog.findViewById(R.id.textView6);
        ed2.setText("¿Anulamos lote recogido?");


        final Button btnno = (Button) customDialog.findViewById(R.id.btNo);
        final Button btnsi = (Button) customDialog.findViewById(R.id.btSi);

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        btnsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BorraLinea();
                Sumando();
                CargaSpLOT();

                if (spLotes.getSelectedItem() == null) {
                    PintaONE("0");
                } else {
                    oCombo = (Combo) spLotes.getSelectedItem();
                    PintaONE(oCombo.getCod());
                }
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Deletes the TmpONE row whose fiONE_ind matches the selected spinner code; for example, code
     * "007" deletes id 7.
     */
    private void BorraLinea() {
        try {
            oCombo = (Combo) spLotes.getSelectedItem();
            int iInd = StringToInteger(oCombo.getCod());
            db.execSQL("DELETE FROM TmpONE WHERE TmpONE.fiONE_ind = "+iInd);

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "BorraLinea() " + mError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Saves the form as a new TmpONE line after every check has passed. The order is: mandatory
     * fields, the excess over the pending amount, the optional older-lot warning, then the
     * optional stock check. Afterwards it either reopens the form for what remains or reports
     * "Completado".
     */
    private void ValidaLinea() {


        String cLote;
        String cFcad;
        String cFcon;
        String cFenv;
        String cFfab;
        float dCan=0;
        int    iUnd=0;

        plContinua = true;
        try {
            // Refuses when no form is open (plNueva false) or the lot field is disabled.
            if (!(plNueva && etLote.isEnabled())) {
                Aviso("No hay datos pendientes de grabar");
                etLote.requestFocus();
            } else {


                cLote = etLote.getText().toString();
                cFcad = etCad.getText().toString();
                cFcon = etCon.getText().toString();
                cFenv = etEnv.getText().toString();
                cFfab = etFab.getText().toString();
                String cCampoMal = CampoMal(cLote, cFcad, cFcon, cFenv, cFfab);

                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
                    dCan = StringTofloat(etCan.getText().toString().trim());

                // Codes come from CampoMal: "9" for a bad quantity, "16" to "20" for a missing
                // mandatory field, and "" when CampoMal itself failed; only "0" reaches the save
                // branch.
                if (cCampoMal.trim().equals("9")) {
                    Aviso("Error cantidad");
                    etCan.requestFocus();
                } else if (cCampoMal.trim().equals("16")) {
                    Aviso("Falta lote de articulo");
                    etLote.requestFocus();
                } else if (cCampoMal.trim().equals("17")) {
                    Aviso("Falta fecha caducidad");
                    etCad.requestFocus();
                } else if (cCampoMal.trim().equals("18")) {
                    Aviso("Falta fecha consumo");
                    etCon.requestFocus();
                } else if (cCampoMal.trim().equals("19")) {
                    Aviso("Falta fecha Envasado");
                    etEnv.requestFocus();
                } else if (cCampoMal.trim().equals("20")) {
                    Aviso("Falta fecha Fabricacion");
                    etFab.requestFocus();
                } else if (cCampoMal.trim().equals("")) {
                    etCan.requestFocus();
                }
                else
                {
                    if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
                        dCan = StringTofloat(etCan.getText().toString().trim());
                    if (etUnd.getVisibility() == View.VISIBLE && MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());

                    // With 6 pending, entering 7 is rejected as an excess, while 6, smaller
                    // amounts and negatives pass.
                    float dResto = pdCANTOT - pdCANSUM;
                    if (dCan > dResto) {
                        Aviso("Exceso cantidad");
                        etCan.requestFocus();
                    }
                    else
                    {

                        // The older-lot check uses the lot as typed; the DialogoAviso here is
                        // blocking, so plResul holds the user's answer when it returns.
                        if (!plRecarga && pcLoteAnt.trim().equals("1")) {
                            String cLoteAnt = ComprobarLoteAnterior(pcArticulo, piPress, etLote.getText().toString(), dCan);
                            if (!cLoteAnt.trim().equals("")) {
                                DialogoAviso("Control Existencias",cLoteAnt, "¿Desea continuar?", true, true, false);

                                if (!plResul) {
                                    plContinua = false;
                                } else {
                                    plContinua = true;
                                }
                            }
                        }

                        if (plContinua) {
                            if (plRecarga) {
                                plContinua = true;
                            } else {
                                // Stock modes "0" and "1" skip the check; every other mode goes
                                // through ExistenciasTRZ with the lot in the same LoteBD form that
                                // the insert uses.
                                if (pcUsuVAR.substring(27, 28).trim().equals("1") || pcUsuVAR.substring(27, 28).trim().equals("0")) {
                                    plContinua = true;
                                } else {
                                    plContinua = ExistenciasTRZ("0",pcArticulo, piPress, MdShared.LoteBD(cLote, 20), dCan);
                                }
                            }

                            if (plContinua) {
                                // The quantity goes into the SQL as text: "%f" can produce a comma
                                // in some locales, so commas are turned into dots, for example
                                // 6,500000 becomes 6.500000. The lot is stored through
                                // MdShared.LoteBD with length 20.
                                int iNuevoID = gestorONE.siguienteID();
                                // Los textos del usuario van como parámetros enlazados
                                String cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" +
                                        String.format(Locale.getDefault(), "%d", iNuevoID) + "," +
                                        "?," +
                                        String.format(Locale.getDefault(), "%03d", piPress) + "," +
                                        "''," +
                                        "?," +
                                        "?," +
                                        "?," +
                                        "?," +
                                        "?," +
                                        "''," +
                                        "''," +
                                        String.format(Locale.getDefault(), "%f", dCan).replace(",", ".") + "," +
                                        String.format(Locale.getDefault(), "%d", iUnd) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) + "," +
                                        "'U')";


                                db.execSQL(cQuery, new Object[]{pcArticulo, MdShared.LoteBD(cLote, 20),
                                        cFcad, cFcon, cFenv, cFfab});

                                // The new line must be reflected in the totals before the next
                                // decision, so Sumando and CargaSpLOT run before checking what is
                                // still pending.
                                spLotes.setEnabled(true);
                                plNueva = false;
                                btnOK.setVisibility(View.GONE);

                                Sumando();
                                CargaSpLOT();

                                if (pdCANTOT - pdCANSUM != 0) {
                                    lyVer.setVisibility(View.VISIBLE);
                                    DatosArtiTRZ();
                                    RecogerEAN();
                                } else {
                                    mListener.setOnSubmitListener("Completado", oTmpONE);
                                }

                            }
                        }
                    }
                }

            }
        } catch (Exception mError) {
            Aviso("Error grabando lineas");
        }
    }

    /**
     * Returns "0" when the form can be saved, "9" for a non-numeric quantity, "16" to "20" for the
     * first to fifth mandatory field left empty, and "" if anything throws. Checks run in order
     * and each failing one overwrites the code, so the last failure wins: with flags "11000" and
     * both lot and Fcad empty the result is "17".
     */
    private String CampoMal(String cLote, String cFcad, String cFcon, String cFenv, String cFfab){
        String cRes="0";
        String cObliTRZ="";

        try {
            if (!MdShared.isNumerico(etCan.getText().toString().trim(),piDeciCan))
                cRes = "9";



            // Required fields come from ArtiTRZ column 3 or, with no row, from pcGenTRZObli rather
            // than the "100000" default that DatosArtiTRZ uses for display; a flag string shorter
            // than five characters ends in "".
            cObliTRZ = pcGenTRZObli;
            String cQuery = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = '" + pcArticulo + "' AND fiArtTRZPres = "+ piPress;
            Cursor rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    cObliTRZ = rdr.getString(3);

                } while (rdr.moveToNext());
            }
            rdr.close();

            if (cObliTRZ.substring(0, 1).trim().equals("1") && cLote.trim().equals(""))
                cRes = "16";
            if (cObliTRZ.substring(1, 2).trim().equals("1") && cFcad.trim().equals(""))
                cRes = "17";
            if (cObliTRZ.substring(2, 3).trim().equals("1") && cFcon.trim().equals(""))
                cRes = "18";
            if (cObliTRZ.substring(3, 4).trim().equals("1") && cFenv.trim().equals(""))
                cRes = "19";
            if (cObliTRZ.substring(4, 5).trim().equals("1") && cFfab.trim().equals(""))
                cRes = "20";

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "CampoMal() "+mError.getMessage(), Toast.LENGTH_LONG).show();
            cRes = "";
        }
        return cRes;
    }

    /**
     * Launches FrmSoap to pick lot data. Option 1 comes from btnSOAP and option 2 from btnCamion.
     * The flags and classification values come from ArtiTRZ when a row exists, and otherwise from
     * the general strings. The two pcGenFUN substrings run outside any try, so pcGenFUN needs at
     * least 15 characters.
     */
    private void SOAPCentral(int iOpci, View v) {
        String cObliTRZ = pcGenTRZObli;
        String cPideTRZ = pcGenTRZPide;
        String cQuery;
        Cursor rdr;
        String cTipoCla = pcGenFUN.substring(13,14);
        String cOrdeCla = pcGenFUN.substring(14,15);

        if (db != null && db.isOpen()) {
            cQuery = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = '"+pcArticulo+"' AND fiArtTRZPres = " + piPress;
            try {
                rdr = db.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        cObliTRZ = rdr.getString(3);
                        cPideTRZ = rdr.getString(4);
                        // The integer columns are sent as single-digit strings, for example 3
                        // becomes "3".
                        cTipoCla = String.format(Locale.getDefault(), "%01d",rdr.getInt(5));
                        cOrdeCla = String.format(Locale.getDefault(), "%01d",rdr.getInt(6));

                    } while (rdr.moveToNext());

                }
                rdr.close();

            } catch (Exception mError) {
                Toast.makeText(getActivity(), mError.getMessage(), Toast.LENGTH_LONG).show();
                plYabtnCamion = false;
            }
        }


        piOpci = iOpci;
        Intent intent;
        intent = new Intent(v.getContext(), FrmSoap.class);
        Bundle bundle = new Bundle();
        bundle.putString("Articulo", pcArticulo);
        bundle.putInt("Presentacion", piPress);
        bundle.putString("ObliTRZ", cObliTRZ);
        bundle.putString("PideTRZ", cPideTRZ);
        bundle.putString("TipoCla", cTipoCla);
        bundle.putString("OrdeCla", cOrdeCla);
        bundle.putInt("Opcion", iOpci);
        intent.putExtras(bundle);
        // Started from the fragment, so the result arrives in this class's onActivityResult with
        // request code 1.
        startActivityForResult(intent,1);

    }

    /**
     * Receives the FrmSoap choice. It clears the btnCamion guard and reopens the database if it
     * was closed. For result code 1 with a nonzero "ind" it copies lot and date values into
     * whichever entry fields are visible. Option 1 reads EmisorTRZ columns 3 to 7; otherwise it
     * reads the five TmpTRZ columns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        String cQuery;
        Cursor rdr;
        plYabtnCamion = false;
        // AbrirBD replaces db, so the helpers are rebuilt to use the new connection.
        if (db != null && !db.isOpen()) {
            AbrirBD();
            CargaGestores();

        }
        if (resultCode == 1) {
            int iDE;

            try {
                iDE = intent.getExtras().getInt("ind");
                if (iDE != 0) {
                    if (piOpci == 1) {
                        cQuery = "SELECT * FROM EmisorTRZ " +
                                "WHERE EmisorTRZ.fiETRZ_Ind = " + iDE +
                                " AND EmisorTRZ.fcETRZCodigo = '" + pcArticulo + "'" +
                                " AND EmisorTRZ.fiETRZPres = " + String.format(Locale.getDefault(), "%03d", piPress);
                        rdr = db.rawQuery(cQuery, null);

                        if (rdr.moveToFirst()) {
                            do {
                                // Hidden fields keep the empty text LimpiaLOTE gave them, so
                                // values that are not asked for are not stored.
                                if (etLote.getVisibility() == View.VISIBLE)
                                    etLote.setText(rdr.getString(3).trim());
                                if (etCad.getVisibility() == View.VISIBLE)
                                    etCad.setText(rdr.getString(4).trim());
                                if (etCon.getVisibility() == View.VISIBLE)
                                    etCon.setText(rdr.getString(5).trim());
                                if (etEnv.getVisibility() == View.VISIBLE)
                                    etEnv.setText(rdr.getString(6).trim());
                                if (etFab.getVisibility() == View.VISIBLE)
                                    etFab.setText(rdr.getString(7).trim());

                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                    } else
                    {
                        cQuery = "SELECT fcTmpTRZLote, fcTmpTRZFecCad, fcTmpTRZFecCon, fcTmpTRZFecEnv, fcTmpTRZFecFab FROM TmpTRZ " +
                                "WHERE TmpTRZ.fiTmpTRZ_Ind = " + iDE;
                        rdr = db.rawQuery(cQuery, null);

                        if (rdr.moveToFirst()) {
                            do {
                                if (etLote.getVisibility() == View.VISIBLE)
                                    etLote.setText(rdr.getString(0).trim());
                                if (etCad.getVisibility() == View.VISIBLE)
                                    etCad.setText(rdr.getString(1).trim());
                                if (etCon.getVisibility() == View.VISIBLE)
                                    etCon.setText(rdr.getString(2).trim());
                                if (etEnv.getVisibility() == View.VISIBLE)
                                    etEnv.setText(rdr.getString(3).trim());
                                if (etFab.getVisibility() == View.VISIBLE)
                                    etFab.setText(rdr.getString(4).trim());

                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                    }
                }


            } catch (Exception e) {
                Toast.makeText(getActivity(), "onActivityResult() " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * Opens a fresh writable database through GestorBD and stores it in db; the result is false if
     * opening throws.
     */
    private boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;

        } catch (Exception mError) {
            return false;
        }
    }

    /**
     * Formats with a fixed number of decimals from 0 to 6, without grouping and with the default
     * locale's separator. Rounding is DecimalFormat's half-even, so 7.25 with one decimal gives
     * 7.2 and 3.456 with two gives 3.46. Any other decimal count is formatted as an integer.
     */
    private static String fFormataVer(float dNume, int iDeci) {

        DecimalFormat formatter;

        String cResul;

        switch (iDeci) {

            case 0:
                formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
                break;

            case 1:
                formatter = new DecimalFormat("#####0.0");
                cResul = formatter.format(dNume);
                break;

            case 2:
                formatter = new DecimalFormat("#####0.00");
                cResul = formatter.format(dNume);
                break;

            case 3:
                formatter = new DecimalFormat("#####0.000");
                cResul = formatter.format(dNume);
                break;

            case 4:
                formatter = new DecimalFormat("#####0.0000");
                cResul = formatter.format(dNume);
                break;

            case 5:
                formatter = new DecimalFormat("#####0.00000");
                cResul = formatter.format(dNume);
                break;

            case 6:
                formatter = new DecimalFormat("#####0.000000");
                cResul = formatter.format(dNume);
                break;

            default:
                formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
                break;
        }
        return cResul;
    }

    /**
     * Accepts either separator by turning commas into dots, so "3,5" gives 3.5; text that does not
     * parse gives 0.
     */
    private float StringTofloat(String cValor) {
        float dRes;

        try {
            dRes = Float.parseFloat(cValor.trim().replace(",", "."));
            return dRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Non-blocking alert: it returns at once and the caller's next line, usually a requestFocus,
     * runs while the message is still on screen.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Teradroid (Empresa Demo)");
        alertDialogBuilder.setMessage(cMensaje);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog3 = alertDialogBuilder.create();
        dialog3.show();
    }

    /**
     * Shows the shared message dialog with either Si/No buttons (lYesNo) or a single Aceptar
     * button; when lParada is set it does not return until a button is pressed.
     */
    public void DialogoAviso(String cTitu, String cMensaje,String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {

        plYaDialog = true;
        if (lYesNo || lParada) {
            // Only the yes/no and waiting forms create a handler. Its callback throws on purpose, so that the
            // next message unwinds out of Looper.loop() into the catch below.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        // The dialog is not cancelable, so only its buttons can close it, and each button that
        // ends a wait posts to the handler.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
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

        final Button btnno = (Button) customDialog.findViewById(R.id.btNo);
        final Button btnsi = (Button) customDialog.findViewById(R.id.btSi);
        final Button btaceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        final LinearLayout l = customDialog.findViewById(R.id.linearLayout2);

        // lYesNo chooses the visible button row: Si/No records plResul, while Aceptar leaves
        // plResul unchanged.
        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = false;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btnsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = true;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plYaDialog = false;
                if (lParada) {
                    handler.sendMessage(handler.obtainMessage());
                }
                customDialog.dismiss();
            }
        });

        customDialog.show();
        if (lParada) {
            // Espera modal: el handler lanza una excepción para salir del bucle
            try {
                // The caller stays blocked here in a nested message loop until Si, No or Aceptar
                // posts to the handler. That is why ValidaLinea can read plResul right after DialogoAviso
                // returns. With lParada false the method returns at once and plResul still holds
                // its old value.
                Looper.loop();
            }
            catch(RuntimeException e){
            }
        }
    }

    /**
     * Parses the spinner's three-digit codes, for example "007" gives 7; unparsable text gives 0.
     */
    private int StringToInteger(String cValor) {
        int iRes;

        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }

    }

    /**
     * Handles keypad presses on the field chosen by piFoco. Digits and "," are appended, for
     * example "12" followed by 5 gives "125". "RETRO" removes the last character of the trimmed
     * text. "SIG" reformats a quantity that is not "0", or on the lot field only applies the
     * plFijar bounce.
     */
    private void Pulsa(String cNumTecla) {
        boolean lEsp = false;
        if (cNumTecla.trim().equals("RETRO") || cNumTecla.trim().equals("SIG")) {
            lEsp = true;
        }

        switch (piFoco) {
            case 1:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etCan.getText().toString().trim().equals("0")) {
                        piFoco = 1;
                        PulsaENTERCan();
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etCan.getText().toString().trim().equals("")) {
                        etCan.setText(etCan.getText().toString().trim().substring(
                                0, etCan.getText().toString().trim().length() - 1));
                    }
                } else {

                    if (plSwPri) {
                        plSwPri = false;
                        etCan.setText("");
                    }
                    etCan.setText(etCan.getText() + cNumTecla);


                }
                break;
            case 2:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etLote.getText().toString().trim().equals("")) {
                        piFoco = 2;
                        if (plFijar) {
                            plFijar = false;
                            etCan.requestFocus();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etLote.getText().toString().trim().equals("")) {
                        etLote.setText(etLote.getText().toString().trim().substring(
                                0, etLote.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etLote.setText("");
                    }
                    etLote.setText(etLote.getText() + cNumTecla);
                }
                break;
        }
    }

    /**
     * Negates a numeric quantity in etCan, for example 6 becomes -6; non-numeric text and the
     * other fields are left unchanged.
     */
    private void PulsaMenos() {

        float dDato = 0;
        switch (piFoco) {
            case 1:
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dDato = StringTofloat(etCan.getText().toString().trim());
                    etCan.setText(fFormataVer(0-dDato,piDeciCan));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates plTumbado for the new orientation (an undefined orientation keeps the old value) and
     * reapplies the keypad choice.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            plTumbado = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            plTumbado = false;

        }

        ParametrosTumbado();
    }

    /**
     * Small screens in landscape hide the soft keyboard and show the built-in keypad; every other
     * case does the reverse. The mode is set on the host activity's window.
     */
    private void ParametrosTumbado() {
        if (plTumbado && !plDispoGrande) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            lyTeclado.setVisibility(View.VISIBLE);

        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            lyTeclado.setVisibility(View.GONE);
        }
    }


    /**
     * Returns whether a line may be saved given the lot's available stock. The document type is
     * fixed to "V", so only a zero code and a positive quantity trigger the check. Example: with 4
     * in stock and 6 requested, mode "3" blocks, mode "2" asks through a blocking dialog, and any
     * other mode lets it through.
     */
    private boolean ExistenciasTRZ (String cCampoMal, String cArticulo, int iPress, String cLote, float ldCan) {
        plContinua = true;

        try {

            String pcShTipoDoc="V";

            if (cCampoMal.equals("0") && pcShTipoDoc.trim().equals("V") && ldCan > 0) {
                float ldExiTotal=0;
                float ldExi = ExiArticuloTRZ(cArticulo, iPress, cLote);
                ldExiTotal = ldExi;

                if (ldExiTotal - ldCan < 0) {
                    if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                        Aviso("Control de existencias lote");
                        plContinua = false;
                    } else {
                        if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
                            DialogoAvisoExis("Control Existencias","Lote "+cLote+" con Existencias insuficientes", "¿Desea continuar?", true);

                            if (!plResul) {
                                plContinua = false;
                            } else {
                                plContinua = true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception mError) {
            Toast.makeText(getActivity(), "ExistenciasTRZ() "+mError.getMessage(), Toast.LENGTH_LONG).show();
        }
        return plContinua;
    }

    /**
     * Same stock rule as ExistenciasTRZ, but returned as a code: "12" when blocked or refused, the
     * incoming code otherwise, and "" if an exception occurs. It also updates plContinua.
     */
    public String ExistsenciasTRZ (String cCampoMal, String cArticulo, int iPress, String cLote, float ldCan) {
        String cRes;
        cRes = cCampoMal;

        try {

            String pcShTipoDoc="V";

            if (cCampoMal.equals("0") && pcShTipoDoc.trim().equals("V") && ldCan > 0) {
                float ldExiTotal=0;
                float ldExi = ExiArticuloTRZ(cArticulo, iPress, cLote);
                ldExiTotal = ldExi;

                if (ldExiTotal - ldCan < 0) {
                    if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                        cRes = "12";
                        Aviso("Control de existencias lote");
                        plContinua = false;
                    } else {
                        if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
                            DialogoAvisoExis("Control Existencias","Lote "+cLote+" con Existencias insuficientes", "¿Desea continuar?", true);

                            if (!plResul) {
                                plContinua = false;
                                cRes = "12";
                            } else {
                                plContinua = true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception mError) {
            Toast.makeText(getActivity(), "ExistenciasTRZ() "+mError.getMessage(), Toast.LENGTH_LONG).show();
            cRes = "";
        }
        return cRes;
    }

    /**
     * Available quantity of one lot: AlmacenTRZ plus AlmaWWTRZ, minus what TmpONE and TmpXml
     * already hold for it; for example 10 + 2 - 3 - 1 gives 8. Units are added up as well but only
     * the quantity is returned, and an error returns 0, which counts as no stock.
     */
    private float ExiArticuloTRZ(String cCodigo, int iPress, String cLote) {
        float dCanAlma;
        float dUndAlma;

        dCanAlma = 0;
        dUndAlma = 0;
        float dRes;

        try{


            oAlmaTRZ = null;

            oAlmaTRZ = gestorALMATRZ.leeAlmacenTRZ(cCodigo, iPress, cLote);

            if (oAlmaTRZ != null) {
                dCanAlma = oAlmaTRZ.getdCan();
                dUndAlma = oAlmaTRZ.getdUnd();
            }


            oAlmaWWTRZ = null;

            oAlmaWWTRZ = gestorALMAWWTRZ.leeAlmaWWTRZ(cCodigo, iPress, cLote);

            if (oAlmaWWTRZ != null) {
                dCanAlma = dCanAlma + oAlmaWWTRZ.getdCan();
                dUndAlma = dUndAlma + oAlmaWWTRZ.getdUnd();
            }

            oTmpONE2 = gestorONE.leeTmpONE(cCodigo, iPress, cLote.trim());

            if (oTmpONE2 != null) {
                dCanAlma = dCanAlma - oTmpONE2.getCan();
                dUndAlma = dUndAlma - oTmpONE2.getUnd();
            }

            // Creates the TmpXml helper on first use when the host did not supply one.
            if (gestorXML == null) {
                gestorXML = new GestorTmpXml(db);
            }

            oTmpXml = gestorXML.leeTmpxml(cCodigo, iPress, cLote);

            if (oTmpXml != null) {
                dCanAlma = dCanAlma - oTmpXml.getCan();
                dUndAlma = dUndAlma - oTmpXml.getUnd();
            }


            dRes = dCanAlma;

        } catch (Exception mError) {
            Toast.makeText(getActivity(), "ExiArticuloTRZ() "+mError.getMessage(), Toast.LENGTH_LONG).show();
            dRes = 0;
        }
        return dRes;
    }

    /**
     * Looks for another lot of the same article with stock that was registered before the chosen
     * lot and returns a message naming it, or "" when there is none. The chosen lot's date comes
     * from fcTRZFecAlta, or from oGeneral's work date when that is missing or blank. Dates are
     * parsed as dd/MM/yyyy.
     */
    private String ComprobarLoteAnterior(String cArticulo, int iPress, String cLote, float ldCan) {
        String 		cQ;
        String      cLoteAnt;
        String      cFechaArt;
        Cursor c = null;
        cFechaArt = "";
        cLoteAnt = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            cQ = "SELECT fcTRZFecAlta FROM ALMACENTRZ WHERE fcTRZCodigo = '"+ cArticulo +"' AND  fiTrzPres = "+iPress+"  AND fcTRZLote = ?";
            // The lot is matched left-padded to 20 characters by MdShared.LPAD.
            c = db.rawQuery(cQ, new String[]{MdShared.LPAD(cLote,20)});

            if ( c.moveToFirst() ) {
                cFechaArt = c.getString(0);

                if(cFechaArt == null || cFechaArt.trim().equals("")) {
                    if (oGeneral != null)
                        cFechaArt = oGeneral.getFecWork();
                }
            }
            else {
                if (oGeneral != null)
                    cFechaArt = oGeneral.getFecWork();
            }
            c.close();

            // An unparsable date yields null, the before() call below then throws, and the method
            // returns "" through the catch.
            Date fecha1 = sdf.parse(cFechaArt, new ParsePosition(0));

            cQ = "SELECT * FROM ALMACENTRZ WHERE fcTRZCodigo = '"+ cArticulo +"' AND  fiTrzPres = "+iPress;
            c = db.rawQuery(cQ, null);

            if ( c.moveToFirst() ) {
                do {
                    if (c.getString(13)!=null && !c.getString(13).equals("")) {
                        Date fecha2 = sdf.parse(c.getString(13), new ParsePosition(0));

                        // Only a positive quantity triggers the comparison; when several older
                        // lots have stock, the last row read sets the message.
                        if (ldCan > 0) {
                            float ldExi = ExiArticuloTRZ(cArticulo, iPress, c.getString(3));

                            float ldExiTotal = ldExi;
                            if (ldExiTotal > 0 && fecha2.before(fecha1)) {
                                cLoteAnt = "Lote anterior " + c.getString(3).trim() + " Cantidad " + ldExiTotal;
                            }
                        }
                    }
                }while (c.moveToNext());
            }
            c.close();

            return cLoteAnt;

        }
        catch (Exception mError) {
            Toast.makeText(getActivity(),  "ComprobarLoteAnterior() " + mError.getMessage(), Toast.LENGTH_LONG).show();
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return "";
        }
    }


    /**
     * Blocking yes/no dialog used by the stock check. It closes any previous shared dialog, shows
     * the new one and waits in a nested Looper loop until a button posts to the handler; plResul
     * carries the answer.
     */
    public void DialogoAvisoExis(String cTitu, String cMensaje,String cMensaje2, boolean lYesNo) {

        if(customDialog != null){
            customDialog.dismiss();
        }

        try{
            handler = null;

            if (lYesNo) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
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

            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            customDialog.findViewById(R.id.btNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            customDialog.findViewById(R.id.btSi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            customDialog.findViewById(R.id.btAceptar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            // Key events on Si and No are consumed, so a hardware key or scanner Enter cannot
            // press them; only a touch answers.
            customDialog.findViewById(R.id.btNo).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            customDialog.findViewById(R.id.btSi).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });


            customDialog.show();
            // Espera modal: el handler lanza una excepción para salir del bucle
            try {
                Looper.loop();
            } catch (RuntimeException e) {
                customDialog.dismiss();
            }
        } catch (Exception mError) {
            customDialog.dismiss();
        }

    }

    /**
     * Implemented by the host; this class calls it only with "Cancelar" or "Completado", passing a
     * TmpONE.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String arg, TmpONE oTmpONE);
    }


}
