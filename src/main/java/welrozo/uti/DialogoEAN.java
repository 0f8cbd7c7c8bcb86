/*
 * Turns one scanned barcode into a row of the TmpONE capture table. onCreateDialog shows the
 * scanned text and calls LeidoScan at once. LeidoScan lets the static EAN128 split GS1 application
 * identifiers into oTmpEAN. It then either offers a spinner, when the barcode belongs to several
 * articles, or calls TestONE. TestONE resolves the article through ArtiEAN and runs quantity,
 * pending-line, earlier-lot and stock checks that share the plContinua flag. It then inserts or
 * completes a TmpONE row and reports "LeeBarras", "Cancelar" or "Maximo" through mListener. The
 * caller must set db, gestorONE, gestorXML, gestorALMATRZ and mListener before the dialog is
 * created.
 */
package welrozo.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import welrozo.adapters.ArtComboAdapter;
import welrozo.app.FrmMensaje;
import welrozo.app.R;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTmpXml;
import welrozo.beans.AlmaWWTRZ;
import welrozo.beans.AlmacenTRZ;
import welrozo.beans.ComboArt;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpEAN;
import welrozo.beans.TmpONE;
import welrozo.beans.TmpXml;

public class DialogoEAN extends DialogFragment {
    /**
     * Optional; ComprobarLoteAnterior uses its work date as the fallback entry date of a lot, and
     * skips it when this is null.
     */
    public General oGeneral;
    /**
     * Number of decimals for quantities. It is passed to EAN128 for rounding weights and to
     * fFormataVer for computed quantities; values outside 0 to 6 format with no decimals.
     */
    public int piDeciCan;
    /**
     * Raw scanner text to decode. The caller supplies the first value, which onCreateDialog shows
     * and processes at once; each later Enter in etEAN with more than seven trimmed characters
     * replaces it.
     */
    public String pcLeido;
    /**
     * Default five-position mask of required traceability data, used when ArtiTRZ gives the
     * article no mask of its own. Positions 0 to 4 are checked against the row's lot, FecCad,
     * FecCon, FecEnv and FecFab, each required when it holds '1'; for example '10001' requires the
     * lot and FecFab.
     */
    public String pcGenTRZObli;
    /**
     * Spinner entry last chosen; CargaspArti also reuses it while building the list.
     */
    private ComboArt oCombo;
    /**
     * Set when an insert branch of TestONE has already sent "Maximo", so the completeness check at
     * the end of TestONE does not send a second result.
     */
    private boolean plDismiss = false;
    /**
     * Confirmation window of DialogoAvisoExis; any previous one is dismissed before a new one is
     * built.
     */
    private Dialog customDialog = null;
    /**
     * Database that every query and insert runs on; it must be set before the dialog is created.
     */
    public SQLiteDatabase db;
    /**
     * Error sound played on an exceeded quantity and on a code that is not pending; released in
     * onDestroyView.
     */
    private MediaPlayer Alarma;
    /**
     * Receives the outcome of TestONE and of the Cancel button; it is called without a null check,
     * so the caller must set it.
     */
    public onSubmitListener mListener;
    /**
     * Fields decoded from the scans of this dialog. It is rebuilt blank only on the first attempt,
     * so later scans add to it: a second label carrying the lot completes the article read from
     * the first.
     */
    private TmpEAN oTmpEAN;
    /**
     * TmpONE row created or completed by TestONE and handed to the listener with "LeeBarras".
     */
    private TmpONE oTmpONE;
    /**
     * Capture row of the same article, presentation and lot, read by ExiArticuloTRZ so that
     * quantities already captured are subtracted.
     */
    private TmpONE oTmpONE2;
    private TmpXml oTmpXml;
    private AlmacenTRZ oAlmaTRZ;
    private AlmaWWTRZ oAlmaWWTRZ;
    private ArtComboAdapter adapArt;
    DialogoBarras BarrDialogo;

    /**
     * Shows the attempt count, for example 'Intento(2)' on the second scan.
     */
    private TextView tvIntentos;
    private EditText etEAN;
    private Button btnOK;
    private Button btnCancelar;
    /**
     * Hidden until LeidoScan finds a barcode shared by several articles; it then replaces etEAN.
     */
    Spinner spArti;
    /**
     * Entries for spArti, appended by CargaspArti.
     */
    private ArrayList<ComboArt> arrArti = new ArrayList<>();

    /**
     * May be null; it is only used for the description shown when a code is not pending.
     */
    public GestorArt gestorArt;
    /**
     * Manager of the TmpONE capture table; TestONE and ExiArticuloTRZ use it without a null check.
     */
    public GestorTmpONE gestorONE;
    /**
     * Used by ExiArticuloTRZ to subtract TmpXml quantities of the same lot.
     */
    public GestorTmpXml gestorXML;
    /**
     * Source of the ALMACENTRZ stock read by ExiArticuloTRZ; the caller must set it.
     */
    public GestorAlmacenTRZ gestorALMATRZ;
    /**
     * Built from db in onCreateDialog, so the caller does not set it.
     */
    public GestorAlmaWWTRZ gestorALMAWWTRZ;

    /**
     * Set by ArtiEAN from the first character of the article's fcArtVarios column; '1' enables the
     * earlier-lot and stock checks in TestONE. When that column is blank it holds the 20-character
     * default instead, which does not equal '1', so both checks are skipped.
     */
    private String pcArtExiControl;
    /**
     * Its first character selects the stock rule: '1' skips ExistenciasTRZ, '3' blocks short lots
     * and '2' asks the user. It must not be empty, because substring(0, 1) would throw and TestONE
     * would report "Cancelar".
     */
    public String pcUsuExiControl;
    /**
     * '1' turns on ComprobarLoteAnterior, provided pcArtExiControl is also '1'.
     */
    public String pcLoteAnt;

    /**
     * Number of scans this dialog has processed. At 0, LeidoScan resets oTmpEAN; when the fourth
     * scan still leaves the row incomplete, TestONE reports "Maximo".
     */
    private int piIntentos;

    /**
     * Enables the exceeded-quantity check of CantExce outside reload mode; plEANExceRec does the
     * same when plRecarga is set.
     */
    public boolean plEANExce;
    public boolean plEANExceRec;
    /**
     * Shared pass flag written by CantExce, TestONE and ExistenciasTRZ. TestONE reads it after
     * each check instead of the return values.
     */
    private boolean plContinua;
    /**
     * When false, TestONE skips the pending-line, earlier-lot and stock checks and goes straight
     * to the TmpONE row.
     */
    public boolean plExistTRZ = false;

    /**
     * Static because the static EAN128 writes it. All instances share it, and it is cleared on
     * the first scan of each dialog.
     */
    private static float pdCantLeida;
    /**
     * Quantity still allowed; CantExce rejects a read quantity above it.
     */
    public float pdCantResto;

    /**
     * When not blank, restricts new TmpONE rows to this article code; a scan of another article
     * sends "Maximo".
     */
    public String pcYaArticulo;

    /**
     * Article and presentation picked in spArti; ArtiEAN adds them to its CODBARR query while
     * plDuplicado is set.
     */
    public String pcDupArt;
    public String pcDupPress;

    /**
     * True when the normalised barcode has more than one CODBARR row; it is recomputed on each
     * scan.
     */
    public boolean plDuplicado;
    /**
     * Recomputed by each Enlinea call.
     */
    private float pdCanLinea = 0;

    /**
     * CantExce checks nothing unless this is set; plRecarga also selects which exceed flag applies
     * and skips ExistenciasTRZ.
     */
    public boolean plRecoTrz;
    public boolean plRecarga;

    /**
     * Loaded by leeParametros; lets Enlinea fall back to TmpXma2 when TmpXma has no match.
     */
    public boolean plAutoSinTRZ;
    public int piYaPress;
    /**
     * Answer to the last yes/no DialogoAvisoExis: true for Si, false for No.
     */
    private boolean plResul;

    // Interface para devolver el resultado de la lectura
    public interface onSubmitListener
    {
        /**
         * tcTip is "LeeBarras" with the completed row and its id, or "Cancelar" or "Maximo" with
         * null and 0; only "LeeBarras" carries a row.
         */
        public abstract void setOnSubmitListener(String tcTip, TmpONE TpTmpONE, int tiUltimoID);
    }



    /**
     * Builds a full-screen, untitled, transparent dialog with the soft keyboard shown, then
     * processes pcLeido at once, so the first attempt runs before the dialog is returned.
     * Parameters are loaded and gestorALMAWWTRZ is built before that first LeidoScan because the
     * checks it triggers read them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_ean);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Locks the activity to its current orientation, so a rotation does not recreate it while
        // the dialog is open.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Alarma = MediaPlayer.create(getActivity(), R.raw.error);

        tvIntentos = (TextView) dialog.findViewById(R.id.tvIntentos);
        etEAN = (EditText) dialog.findViewById(R.id.etEAN);

        btnOK = (Button) dialog.findViewById(R.id.btnOK);
        // OK is visible only in duplicate mode. It reruns TestONE on the same oTmpEAN, now
        // resolved with the spinner choice, without counting a new attempt.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Continua();
            }
        });

        btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        // Only notifies the listener; the fragment does not dismiss itself here.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setOnSubmitListener("Cancelar", null, 0);
            }
        });

        spArti = (Spinner) dialog.findViewById(R.id.spArti);
        spArti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen code and presentation go to pcDupArt and pcDupPress, which ArtiEAN
                // uses to select a single CODBARR row.
                oCombo = (ComboArt) spArti.getSelectedItem();

                pcDupArt = oCombo.getCod();
                pcDupPress = oCombo.getPress();

                spArti.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spArti.requestFocus();
            }
        });

        // plAutoSinTRZ must be loaded before LeidoScan below, because Enlinea reads it.
        leeParametros();
        // In normal mode only the text field is used; LeidoScan swaps in the spinner and OK button
        // for duplicate barcodes.
        spArti.setVisibility(View.GONE);
        btnOK.setVisibility(View.GONE);
        etEAN.setText(pcLeido);

        // ExiArticuloTRZ reads stock through it, so it must exist before the first LeidoScan.
        gestorALMAWWTRZ= new GestorAlmaWWTRZ(db);

        dialog.show();
        // Processes the initial pcLeido; piIntentos becomes 1.
        LeidoScan();

        etEAN.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                // Only Enter presses are handled. Blank text returns false and lets the key
                // through. Text of seven characters or fewer is consumed but not processed, so
                // '1234567' gives no new attempt; longer text becomes the next attempt.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (arg1 == KeyEvent.KEYCODE_ENTER)) {
                    if (!etEAN.getText().toString().trim().equals("")) {
                        if (etEAN.getText().toString().trim().length()>7) {
                            pcLeido = etEAN.getText().toString().trim();
                            LeidoScan();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        return dialog;
    }

    /**
     * Frees the alarm player together with the dialog's view and leaves Alarma null.
     */
    @Override
    public void onDestroyView() {
        if (Alarma != null) {
            // A beep that closed the dialog ends before its player is released.
            if (Alarma.isPlaying())
                Alarma.setOnCompletionListener(MediaPlayer::release);
            else
                Alarma.release();
            Alarma = null;
        }
        super.onDestroyView();
    }


    /**
     * Runs one scan attempt. The first attempt clears pdCantLeida and builds a blank oTmpEAN;
     * later attempts keep it, so EAN128 only overwrites the fields the new label carries. After
     * decoding, the barcode is normalised and tested for duplicates. A barcode with several
     * CODBARR rows switches to the spinner and waits for OK; otherwise TestONE runs at once.
     * Errors end in a toast, and no result is sent to the listener.
     */
    private void LeidoScan(){
        try {
            if (piIntentos < 1) {
                pdCantLeida = 0;
                oTmpEAN = new TmpEAN();
                oTmpEAN.setEANArt("");
                oTmpEAN.setEANPress(0);
                oTmpEAN.setEANBarr("");
                oTmpEAN.setEANCan("");
                oTmpEAN.setEANUnd("");
                oTmpEAN.setEANTrz("");
                oTmpEAN.setEANObli("");
                oTmpEAN.setEANPide("");
                oTmpEAN.setEANLote("");
                oTmpEAN.setEANFcad("");
                oTmpEAN.setEANFcon("");
                oTmpEAN.setEANFenv("");
                oTmpEAN.setEANFfab("");
                oTmpEAN.setEANPeso(false);
            }

            piIntentos = piIntentos + 1;
            tvIntentos.setText("Intento(" + String.format(Locale.getDefault(), "%d", piIntentos) + ")");

                // Fills oTmpEAN and, for quantity identifiers, pdCantLeida; the return value is
                // not used.
                EAN128(pcLeido, oTmpEAN, piDeciCan);

                //ARTICULOS DUPLICADOS
                plDuplicado = false;
                // On a first attempt, a label without identifier 01 or 02 leaves EANBarr blank, so
                // the duplicate test and the ArtiEAN lookup are skipped.
                if (!oTmpEAN.getEANBarr().trim().equals("")) {
                    oTmpEAN.setEANBarr(EANSinCeros(oTmpEAN.getEANBarr()));
                    plDuplicado = TesteaDupli(oTmpEAN.getEANBarr());
                }
                if (plDuplicado) {
                    etEAN.setVisibility(LinearLayout.GONE);
                    spArti.setVisibility(LinearLayout.VISIBLE);
                    btnOK.setVisibility(LinearLayout.VISIBLE);
                    // Padded to 15 characters, the same form that TesteaDupli and ArtiEAN use for
                    // fcBarrCod.
                    CargaspArti(MdShared.LPAD(oTmpEAN.getEANBarr(), 15));
                } else
                TestONE(oTmpEAN);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "LeidoScan() " + e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the read quantity only when plRecoTrz holds and the flag for the current mode is set:
     * plEANExce when plRecarga is false, plEANExceRec when it is true. With pdCANTOT 10 and
     * pdCantLei 12 it sounds the alarm, shows 'Cantidad excedida' and returns false; 10 or less
     * passes. The result is also left in plContinua, which is what TestONE reads.
     */
    public boolean CantExce(boolean plEANExce, float pdCANTOT, float pdCantLei){
        try {
            plContinua = true;

            if (plEANExce && plRecoTrz && !plRecarga || (plEANExceRec && plRecoTrz && plRecarga) ) {
                if (pdCantLei > pdCANTOT) {
                    plContinua = false;
                    Alarma.start();
                    Toast.makeText(getActivity(), "Cantidad excedida",
                            Toast.LENGTH_LONG).show();

                } else
                    plContinua = true;
            }

            return plContinua;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CantExce() "+e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Called by OK in duplicate mode. It reruns the checks and the row writing on the same decoded
     * data, without decoding again or counting an attempt.
     */
    private void Continua(){
        TestONE(oTmpEAN);
    }

    /**
     * Validates the decoded scan and writes it to TmpONE. ArtiEAN resolves the article and
     * quantity; CantExce, Enlinea, ComprobarLoteAnterior and ExistenciasTRZ may then clear
     * plContinua, which ends in "Cancelar". Otherwise a missing or complete last row is followed
     * by a new row, unless pcYaArticulo excludes the article, which gives "Maximo". An incomplete
     * last row is filled with the scanned fields. A complete result returns with "LeeBarras"; an
     * incomplete one waits for another scan up to the fourth attempt. Exceptions end in a toast
     * and "Cancelar".
     */
    private void TestONE(TmpEAN oTmpEAN){
        // Quantity and units default to 0 when the label carries none; fiONESin is written as 0 in
        // every insert.
        float dCan = 0;
        int iUnd = 0;
        int iSin = 0;
        try {
            plContinua = true;
            // With no barcode decoded, every check is skipped and plContinua stays true.
            if (!oTmpEAN.getEANBarr().trim().equals("")) {

                oTmpEAN.setEANBarr(EANSinCeros(oTmpEAN.getEANBarr()));
                // Sets the article, presentation, grouping, quantity and traceability fields of
                // oTmpEAN, plus pcArtExiControl and pdCantLeida.
                ArtiEAN(oTmpEAN.getEANBarr());
                CantExce(plEANExce, pdCantResto, pdCantLeida);
                if (plContinua) {
                    if (plExistTRZ) {
                        // Enlinea also stores the pending quantity in pdCanLinea for
                        // ExistenciasTRZ.
                        if (Enlinea(oTmpEAN.getEANArt(), oTmpEAN.getEANPress()))
                        {
                            String cLoteAnt;

                            // Both flags must be '1'. A non-empty warning asks the user, and No
                            // stops the scan.
                            if (pcLoteAnt.trim().equals("1") && pcArtExiControl.trim().equals("1")) {
                                cLoteAnt = ComprobarLoteAnterior(oTmpEAN.getEANArt(), oTmpEAN.getEANPress(), oTmpEAN.getEANLote(), pdCantLeida);
                                if (!cLoteAnt.trim().equals("")) {
                                    // Blocks in a nested message loop until the user answers, so
                                    // plResul is set when the next line reads it.
                                    DialogoAvisoExis("Control Existencias", cLoteAnt, "¿Desea continuar?", true);
                                    if (!plResul) {
                                        plContinua = false;
                                    } else
                                        plContinua = true;
                                }
                            }
                                // The stock check is skipped for user mode '1', in reload mode, or
                                // once the earlier-lot question was answered No.
                                if (!pcUsuExiControl.substring(0, 1).trim().equals("1") && pcArtExiControl.trim().equals("1") && plContinua && !plRecarga) {
                                    plContinua = ExistenciasTRZ(oTmpEAN.getEANArt(), oTmpEAN.getEANPress(), oTmpEAN.getEANLote(), pdCantLeida);
                                }
                        }
                        else {
                            // The article is not among the pending lines. The code sounds the
                            // alarm and opens a FrmMensaje screen showing the code and
                            // presentation, such as 'A1/005', with the description when gestorArt
                            // is set. It then ends in "Cancelar" below.
                            plContinua = false;
                            Alarma.start();
                            final Intent MensAvi = new Intent(getActivity(), FrmMensaje.class);
                            MensAvi.putExtra("titulo", "AVISO");
                            MensAvi.putExtra("tv1", "Codigo no pendiente de validar");
                            MensAvi.putExtra("tv2", oTmpEAN.getEANArt() + "/" + String.format(Locale.getDefault(), "%03d",  oTmpEAN.getEANPress()));
                            if (gestorArt!=null)
                                MensAvi.putExtra("tv3", gestorArt.leeDescripcion(oTmpEAN.getEANArt(), oTmpEAN.getEANPress()));
                            else
                                MensAvi.putExtra("tv3", "");

                            MensAvi.putExtra("Ventana", "DialogoEAN");
                            startActivity(MensAvi);
                            Toast.makeText(getActivity(), "Codigo no pendiente de validar", Toast.LENGTH_LONG).show();
                        }

                        if (plContinua
                                && oTmpEAN.getEANTrz().trim().equals("1")) {
                            String cObliTRZ = pcGenTRZObli;
                            if (!(oTmpEAN.getEANObli().trim().equals("")))
                                cObliTRZ = oTmpEAN.getEANObli();
                        }
                    }
                }
            }

            // A failed check ends here with "Cancelar"; nothing is written to TmpONE.
            if (!plContinua){
                mListener.setOnSubmitListener("Cancelar", null, 0);
                return;
            }

            // Id of the last capture row; 0 is treated as an empty table.
            int iUltimo = gestorONE.UltimoID();

            if (!oTmpEAN.getEANCan().trim().equals(""))
                dCan = MdShared.StringToFloat(oTmpEAN.getEANCan());
            if (!oTmpEAN.getEANUnd().trim().equals(""))
                iUnd = StringToInteger(oTmpEAN.getEANUnd());

            // First row of the table: it is created unless pcYaArticulo names a different article.
            if (iUltimo == 0) {
                boolean plCrea = true;
                if (!pcYaArticulo.trim().equals("") && !pcYaArticulo.trim().equals(oTmpEAN.getEANArt().trim())) {
                    plCrea = false;
                }

                if (plCrea) {
                    iUltimo = gestorONE.siguienteID();
                    // Numbers are formatted into the SQL, and text values are bound as parameters.
                    // Presentation 5 is written as 005, which SQLite reads as the integer 5. A
                    // quantity of 2.5 formatted in a comma locale as 2,500000 becomes 2.500000
                    // after the replace, so the literal stays valid. fcONEFea, fcONEOtros and
                    // fcONEInt start empty.
                    String cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, " +
                            "fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" +
                            String.format(Locale.getDefault(), "%d", iUltimo) + ",?," +
                            String.format(Locale.getDefault(), "%03d", oTmpEAN.getEANPress()) + "," +
                            "'',?,?,?,?,?,'',''," 
                            + String.format(Locale.getDefault(), "%f", dCan).replace(",", ".") + ","
                            + String.format(Locale.getDefault(), "%d", iUnd) + ","
                            + String.format(Locale.getDefault(), "%d", iSin) + ",?)";

                    // The lot is passed through MdShared.LoteBD with width 20 before binding.
                    db.execSQL(cQuery, new Object[]{oTmpEAN.getEANArt(), MdShared.LoteBD(oTmpEAN.getEANLote(), 20),
                            oTmpEAN.getEANFcad(), oTmpEAN.getEANFcon(), oTmpEAN.getEANFenv(), oTmpEAN.getEANFfab(),
                            String.valueOf(oTmpEAN.getEANAgru())});

                    // Re-read so that oTmpONE reflects the stored row.
                    oTmpONE = gestorONE.leeInd(iUltimo);
                } else {
                    // The listener gets "Maximo", and plDismiss skips the completeness check
                    // below.
                    mListener.setOnSubmitListener("Maximo", null, 0);
                    plDismiss = true;
                }
            }
            else {

                oTmpONE = gestorONE.leeInd(iUltimo);

                // lQTFalta marks a row that lacks the article, has quantity 0 or, for traceable
                // articles, lacks a field the mask requires.
                boolean lQTFalta = false;

                if (oTmpONE.getCodArt().trim().equals("")) {
                    lQTFalta = true;
                } else {
                    if (oTmpONE.getCan() == 0) {
                        lQTFalta = true;
                    } else {
                        if (oTmpEAN.getEANTrz().trim().equals("1"))
                        {
                            // The article's own mask from ArtiTRZ wins over the general one. Each
                            // position 0 to 4 set to '1' requires the matching lot or date field;
                            // for example '10100' requires the lot and FecCon. A mask shorter than
                            // five characters makes substring throw, which ends in "Cancelar".
                            String cObliTRZ = pcGenTRZObli;
                            if (!(oTmpEAN.getEANObli().trim().equals("")))
                                cObliTRZ = oTmpEAN.getEANObli();

                            if (cObliTRZ.substring(0, 1).trim().equals("1"))
                                if (oTmpONE.getLote().trim().equals(""))
                                    lQTFalta = true;
                            if (cObliTRZ.substring(1, 2).trim().equals("1"))
                                if (oTmpONE.getFecCad().trim().equals(""))
                                    lQTFalta = true;
                            if (cObliTRZ.substring(2, 3).trim().equals("1"))
                                if (oTmpONE.getFecCon().trim().equals(""))
                                    lQTFalta = true;
                            if (cObliTRZ.substring(3, 4).trim().equals("1"))
                                if (oTmpONE.getFecEnv().trim().equals(""))
                                    lQTFalta = true;
                            if (cObliTRZ.substring(4, 5).trim().equals("1"))
                                if (oTmpONE.getFecFab().trim().equals(""))
                                    lQTFalta = true;
                        }
                    }
                }

                // The complete row stays as it is, and the scan starts a new row under the same
                // pcYaArticulo rule.
                if (!lQTFalta) {
                    // El registro actual esta completo: se crea uno nuevo
                    boolean plCrea = true;
                    if (!pcYaArticulo.trim().equals("") && !pcYaArticulo.trim().equals(oTmpEAN.getEANArt().trim())) {
                        plCrea = false;
                    }

                    if (plCrea) {
                        iUltimo = gestorONE.siguienteID();
                        String cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, " +
                                "fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" +
                                String.format(Locale.getDefault(), "%d", iUltimo) + ",?," +
                                String.format(Locale.getDefault(), "%03d", oTmpEAN.getEANPress()) + "," +
                                "'',?,?,?,?,?,'',''," 
                                + String.format(Locale.getDefault(), "%f", dCan).replace(",", ".") + ","
                                + String.format(Locale.getDefault(), "%d", iUnd) + ","
                                + String.format(Locale.getDefault(), "%d", iSin) + ",?)";

                        // Same insert as for an empty table, except that the lot is bound as read.
                        db.execSQL(cQuery, new Object[]{oTmpEAN.getEANArt(), oTmpEAN.getEANLote(),
                                oTmpEAN.getEANFcad(), oTmpEAN.getEANFcon(), oTmpEAN.getEANFenv(), oTmpEAN.getEANFfab(),
                                String.valueOf(oTmpEAN.getEANAgru())});

                        oTmpONE = gestorONE.leeInd(iUltimo);
                    } else {
                        mListener.setOnSubmitListener("Maximo", null, 0);
                        plDismiss = true;
                    }
                } else {
                    // Al registro actual le faltan datos: se completa con lo leido
                    oTmpONE = gestorONE.leeInd(iUltimo);

                    boolean lPeti;
                    // lPeti is true when the scan conflicts: with pcYaArticulo when that is set,
                    // otherwise with the article already in the row. A row with no article accepts
                    // any scan. On a conflict nothing is written and the row stays incomplete.
                    if (!pcYaArticulo.trim().equals(""))
                        lPeti = (!(pcYaArticulo.trim().equals("") || pcYaArticulo.trim().equals(oTmpEAN.getEANArt().trim())));
                    else
                        lPeti = (!(oTmpONE.getCodArt().trim().equals("") || oTmpONE.getCodArt().trim().equals(oTmpEAN.getEANArt().trim())));
                    if (!lPeti)
                    {
                        // The article is always rewritten; every other field is written only when
                        // the scan carries it, so values from earlier labels survive. For example,
                        // a row with article A1 but no lot, completed by a label carrying only lot
                        // L7, gains L7 and keeps the rest.
                        gestorONE.RegrabaART(iUltimo, oTmpEAN.getEANArt(), oTmpEAN.getEANPress());

                        if (oTmpEAN.getEANAgru()!=null)
                            gestorONE.RegrabaAGRU(iUltimo, oTmpEAN.getEANAgru());
                        if (!oTmpEAN.getEANCan().trim().equals("")) {
                            dCan = MdShared.StringToFloat(oTmpEAN.getEANCan());
                            gestorONE.RegrabaCAN(iUltimo, dCan);
                        }
                        if (!oTmpEAN.getEANUnd().trim().equals("")) {
                            iUnd = StringToInteger(oTmpEAN.getEANUnd());
                            gestorONE.RegrabaUND(iUltimo, iUnd);
                        }

                        if (!oTmpEAN.getEANLote().trim().equals(""))
                            gestorONE.RegrabaLOTE(iUltimo, oTmpEAN.getEANLote());
                        if (!oTmpEAN.getEANFcad().trim().equals(""))
                            gestorONE.RegrabaFCAD(iUltimo, oTmpEAN.getEANFcad());
                        if (!oTmpEAN.getEANFcon().trim().equals(""))
                            gestorONE.RegrabaFCON(iUltimo, oTmpEAN.getEANFcon());
                        if (!oTmpEAN.getEANFenv().trim().equals(""))
                            gestorONE.RegrabaFENV(iUltimo, oTmpEAN.getEANFenv());
                        if (!oTmpEAN.getEANFfab().trim().equals(""))
                            gestorONE.RegrabaFFAB(iUltimo, oTmpEAN.getEANFfab());

                        // Re-read so the completeness test sees the updated values.
                        oTmpONE = gestorONE.leeInd(iUltimo);
                    }
                }
            }

            // Runs unless "Maximo" was already sent, applying the same rules as lQTFalta to the
            // final row.
            if (!plDismiss) {
                boolean lFalta = false;
                if (oTmpONE.getCodArt().trim().equals("")) {
                    lFalta = true;
                } else {
                    if (oTmpONE.getCan() == 0) {
                        lFalta = true;
                    } else {
                        if (oTmpEAN.getEANTrz().trim().equals("1")) {
                            String cObliTRZ = pcGenTRZObli;
                            if (!(oTmpEAN.getEANObli().trim().equals("")))
                                cObliTRZ = oTmpEAN.getEANObli();

                            if (cObliTRZ.substring(0, 1).trim().equals("1"))
                                if (oTmpONE.getLote().trim().equals(""))
                                    lFalta = true;
                            if (cObliTRZ.substring(1, 2).trim().equals("1"))
                                if (oTmpONE.getFecCad().trim().equals(""))
                                    lFalta = true;
                            if (cObliTRZ.substring(2, 3).trim().equals("1"))
                                if (oTmpONE.getFecCon().trim().equals(""))
                                    lFalta = true;
                            if (cObliTRZ.substring(3, 4).trim().equals("1"))
                                if (oTmpONE.getFecEnv().trim().equals(""))
                                    lFalta = true;
                            if (cObliTRZ.substring(4, 5).trim().equals("1"))
                                if (oTmpONE.getFecFab().trim().equals(""))
                                    lFalta = true;
                        }
                    }
                }

                // Complete: the row and its id go back to the caller.
                if (!lFalta) {
                    mListener.setOnSubmitListener("LeeBarras", oTmpONE, iUltimo);
                    return;
                } else {
                    // piIntentos counts from 1, so this fires on the fourth incomplete scan.
                    if (piIntentos > 3) {
                        mListener.setOnSubmitListener("Maximo", null, 0);
                        return;
                    }
                    // Clears the field for the next label; oTmpEAN is kept because piIntentos is
                    // no longer 0.
                    etEAN.setText("");
                    etEAN.requestFocus();
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), "TestONE() "+e.getMessage(),
                    Toast.LENGTH_LONG).show();
            mListener.setOnSubmitListener("Cancelar", null, 0);
        }
    }

    /**
     * Removes GTIN padding when the padded code is unknown. Only codes starting with '0' are
     * considered, and only when CODBARR has no row for the 15-character form; ExecuteScalar
     * returning -1 on error also leaves the code unchanged. In the 14-character form, a leading
     * '0' drops one character, leaving 13, and six leading zeros keep the last 8. When both hold,
     * the 8-character result wins, so '00000012345670' gives '12345670'.
     */
    private String EANSinCeros(String cBarras) {
        String cRes = "";
        String cSiEAN13;
        String cSiEAN8;
        String cComm1;
        int iNum = 0;
        try {
            cRes = cBarras;
            if (cBarras.substring(0, 1).trim().equals("0")) {
                String s = MdShared.LPAD(cBarras, 15);
                // Built by concatenation because ExecuteScalar takes no arguments; quotes are
                // doubled to keep the literal intact.
                cComm1 = "SELECT * FROM CODBARR WHERE  fcBarrCod  = '" + s.replace("'", "''") + "'";
                iNum = ExecuteScalar(cComm1);
                if (iNum == 0) {
                    s = MdShared.LPAD(s.trim(), 14);

                    cSiEAN13 = s.substring(0, 1);
                    cSiEAN8 = s.substring(0, 6);
                    if (cSiEAN13.trim().equals("0"))
                        cRes = s.substring(1, 14);
                    if (cSiEAN8.equals("000000"))
                        cRes = s.substring(6, 14);
                }
            }
            return cRes;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "EANSinCeros() "+e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return "";
        }
    }

    /**
     * Returns true when the article and presentation have a row in TmpXma. With plAutoSinTRZ set
     * and nothing found there, TmpXma2 is checked too. pdCanLinea is reset and then receives the
     * sum of column 4 of every matching row. ExistenciasTRZ compares stock against this sum.
     */
    private boolean Enlinea(String cArt, int iPress) {
        boolean lRes = false;
        pdCanLinea = 0;
        // The presentation is formatted as three digits, 5 as 005, which SQLite compares as the
        // number 5.
        String cQuery = "SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = ? AND TmpXma.fiXmaPres = "
                + String.format(Locale.getDefault(), "%03d", iPress);

        Cursor rdr1 = db.rawQuery(cQuery, new String[]{cArt});

        if (rdr1.moveToFirst()) {
            do {
                lRes = true;
                pdCanLinea = pdCanLinea + rdr1.getFloat(4);
            } while (rdr1.moveToNext());
        }
        rdr1.close();

       // The second table is read only when the first had no match, so the sum never mixes both
       // tables.
       if (plAutoSinTRZ && !lRes) {
           String cQuery2 = "SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = ? AND TmpXma2.fiXmaPres = "
                    + String.format(Locale.getDefault(), "%03d", iPress);

            Cursor rdr2 = db.rawQuery(cQuery2, new String[]{cArt});
            if (rdr2.moveToFirst()) {
                do {
                    lRes = true;
                    pdCanLinea = pdCanLinea + rdr2.getFloat(4);
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        }
        return lRes;
    }

    /**
     * Counts the CODBARR rows for the 15-character form; more than one means the barcode belongs
     * to several article and presentation pairs. A query error is swallowed and reads as no
     * duplicate.
     */
    private boolean TesteaDupli(String cBarras) {
        boolean lRes = false;
        int iNum = 0;
        try {
            String cQuery = "SELECT * FROM CODBARR WHERE  fcBarrCod  = ?";

            Cursor rdr1 = db.rawQuery(cQuery, new String[]{MdShared.LPAD(cBarras, 15)});

            if (rdr1.moveToFirst()) {
                do {
                    iNum++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            if (iNum>1)
                lRes = true;
        }
        catch (Exception e)
        {

        }
        return lRes;
    }

    /**
     * Resolves the barcode to article, presentation and grouping letter from CODBARR, where the
     * last matching row wins. It then reads the article's type, traceability flag, unit factors
     * and control string to fill oTmpEAN. While plDuplicado is set, the query is narrowed to the
     * pair picked in spArti. An unknown barcode returns early with the article left blank and
     * pcArtExiControl empty. Errors only show a toast.
     */
    private void ArtiEAN(String cBarras){
        String cQuery;
        String cArticulo = "";
        String cTRZ = "";
        int iPress=0;
        String cAgruBarras = "";
        Cursor rdr1;
        try {
            pcArtExiControl = "";

            cBarras = MdShared.LPAD(cBarras, 15);

            String[] aArgs;
            if (plDuplicado) {
                // pcDupPress comes from the spinner as three digits, such as '005', and is
                // appended to the SQL as a number.
                cQuery = "SELECT * FROM CODBARR WHERE  fcBarrCod  = ? AND fcBarrArt = ? AND fiBarrPrese = " + pcDupPress;
                aArgs = new String[]{cBarras, pcDupArt};
            } else {
                cQuery = "SELECT * FROM CODBARR WHERE  fcBarrCod  = ?";
                aArgs = new String[]{cBarras};
            }

            rdr1 = db.rawQuery(cQuery, aArgs);

            if (rdr1.moveToFirst()) {
                do {
                    // Columns 2, 3 and 4 are the article code, the presentation and the grouping
                    // letter.
                    cArticulo = rdr1.getString(2);
                    iPress = rdr1.getInt(3);
                    cAgruBarras = rdr1.getString(4);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            if (cArticulo.trim().equals(""))
                return;


            // Column order matters: index 0 is the type, 1 the traceability flag, 2 to 4 the Alm,
            // Log and Com factors, 6 the multiplier and 7 the control string; fdArtUndCsm at 5 is
            // not read.
            cQuery = "SELECT fcArtTipArt, fcArtTrz, fdArtUndAlm, fdArtUndLog, fdArtUndCom, fdArtUndCsm, fdArtMult, fcArtVarios FROM Articulos WHERE fcArtCodigo= ? and fiArtPrese = " + iPress;


            rdr1 = db.rawQuery(cQuery, new String[]{cArticulo});
            if (rdr1.moveToFirst()) {
                boolean lPeso;
                float dAlm = 0, dLog = 0, dCom = 0, dCsm = 0, dUndTOT, dArtUndAlm, dArtUndLog, dArtUndCom, dArtMult, dCan;
                int iUnd;
                do {
                    if (!rdr1.getString(7).trim().equals(""))
                        pcArtExiControl = rdr1.getString(7).substring(0, 1);
                    else
                        pcArtExiControl = "10000000000000000000";

                    // Type '2' marks a weighed article, whose quantity stays as decoded from the
                    // label.
                    lPeso = rdr1.getString(0).trim().equals("2");

                    if (lPeso) {
                        // Articulo a peso: la cantidad viene del EAN, se convierten las unidades
                        if (!oTmpEAN.getEANUnd().trim().equals("")) {
                            iUnd = StringToInteger(oTmpEAN.getEANUnd());
                            dAlm = 0;
                            dLog = 0;
                            dCom = 0;
                            dCsm = 0;
                            dArtUndAlm = rdr1.getFloat(2);
                            dArtUndLog = rdr1.getFloat(3);
                            dArtUndCom = rdr1.getFloat(4);
                            dArtMult = rdr1.getFloat(6);

                            // The grouping letter A, B, C or U decides which level the unit count
                            // applies to.
                            if (cAgruBarras.trim().equals("U"))
                                dCsm = iUnd;
                            if (cAgruBarras.trim().equals("C"))
                                dCom = iUnd;
                            if (cAgruBarras.trim().equals("B"))
                                dLog = iUnd;
                            if (cAgruBarras.trim().equals("A"))
                                dAlm = iUnd;

                            // Units are expanded to the lowest level. With grouping 'B', 2 units,
                            // fdArtUndLog 6 and fdArtUndCom 4, the total is 2 × 6 × 4 = 48, stored
                            // as '48'. With grouping 'U' or no recognised letter, the count is
                            // kept.
                            if (dAlm == 0) {
                                if (dLog == 0) {
                                    if (dCom == 0) {
                                        if (dCsm == 0)
                                            dUndTOT = iUnd * 1;
                                        else
                                            dUndTOT = iUnd;
                                    } else
                                        dUndTOT = dCom * dArtUndCom * dArtMult;
                                } else
                                    dUndTOT = dLog * dArtUndLog * dArtUndCom;
                            } else
                                dUndTOT = dAlm * dArtUndAlm * dArtUndLog * dArtUndCom;

                            oTmpEAN.setEANUnd(fFormataVer(dUndTOT, 0));
                        }

                        oTmpEAN.setEANPeso(true);
                    } else {
                        dAlm = 0;
                        dLog = 0;
                        dCom = 0;
                        dCsm = 0;
                        // A blank or non-numeric unit field gives 0, which the branches below
                        // treat as one package.
                        iUnd = StringToInteger(oTmpEAN.getEANUnd());
                        dArtUndAlm = rdr1.getFloat(2);
                        dArtUndLog = rdr1.getFloat(3);
                        dArtUndCom = rdr1.getFloat(4);
                        dArtMult = rdr1.getFloat(6);

                        if (cAgruBarras.trim().equals("U"))
                            if (!(iUnd == 0))
                                dCsm = iUnd;
                            else
                                dCsm = 1;

                        if (cAgruBarras.trim().equals("C"))
                            if (!(iUnd == 0))
                                dCom = iUnd;
                            else
                                dCom = 1;

                        if (cAgruBarras.trim().equals("B"))
                            if (!(iUnd == 0))
                                dLog = iUnd;
                            else
                                dLog = 1;


                        if (cAgruBarras.trim().equals("A"))
                            if (!(iUnd == 0))
                                dAlm = iUnd;
                            else
                                dAlm = 1;

                        // The quantity is the package count times the factors below its level
                        // times fdArtMult. With grouping 'C', no units, fdArtUndCom 12 and
                        // fdArtMult 1, the quantity is 12; with 3 units it is 36. With no letter
                        // it is fdArtMult alone.
                        if (dAlm == 0) {
                            if (dLog == 0) {
                                if (dCom == 0) {
                                    if (dCsm == 0)
                                        dCan = 1 * dArtMult;
                                    else
                                        dCan = dCsm * dArtMult;
                                } else
                                    dCan = dCom * dArtUndCom * dArtMult;
                            } else
                                dCan = dLog * dArtUndLog * dArtUndCom * dArtMult;
                        } else
                            dCan = dAlm * dArtUndAlm * dArtUndLog * dArtUndCom * dArtMult;

                        // For articles that are not weighed, this replaces any quantity decoded
                        // from the label.
                        oTmpEAN.setEANCan(fFormataVer(dCan, piDeciCan));

                        // pdCantLeida is set here and in EAN128, and cleared on the first scan of
                        // a dialog. Weighed articles keep the quantity read from the barcode.
                        pdCantLeida = dCan;
                        oTmpEAN.setEANPeso(false);
                    }
                    // Set only once an Articulos row exists, so an unknown article leaves EANArt
                    // blank.
                    oTmpEAN.setEANArt(cArticulo);
                    oTmpEAN.setEANPress(iPress);
                    cTRZ = rdr1.getString(1);
                    oTmpEAN.setEANTrz(cTRZ);

                    oTmpEAN.setEANAgru(cAgruBarras);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // Traceable articles take their own requirement mask and prompt from ArtiTRZ, and the
            // last row wins. Without a row, EANObli keeps its value, and TestONE uses pcGenTRZObli
            // when it is blank.
            if (cTRZ.trim().equals("1")) {
                cQuery = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + iPress;
                Cursor rdr2 = db.rawQuery(cQuery, new String[]{cArticulo});
                if (rdr2.moveToFirst()) {
                    do {
                        oTmpEAN.setEANObli(rdr2.getString(3));
                        oTmpEAN.setEANPide(rdr2.getString(4));
                    } while (rdr2.moveToNext());
                }
                rdr2.close();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ArtiEAN() "+e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Splits GS1-128 text into oTmpEAN fields by consuming application identifiers from the front.
     * Each pass tries one two-digit, then one three-digit, then one four-digit identifier on what
     * is left, so up to three fields go per pass. Fixed-length fields drop a set number of
     * characters; variable ones end at the first separator found. Codes 01 and 02 fill EANBarr, 10
     * the lot, 11 to 17 dates, 30 and 310 the quantity and 37 the units; others are skipped. Being
     * static, it also sets the shared pdCantLeida.
     */
    public static boolean EAN128(String cDato, TmpEAN oTmpEAN, int iDeciCan)
    {
        boolean lAlgoEAN = true;
        boolean lRes = false;
        boolean lEAN128DOS = false;
        boolean lEAN128TRES = false;
        boolean lEAN128CUATRO = false;

        // Separadores de campo admitidos
        char cShSeparador = (char) 0x7F;
        // For a variable field the five separators are tried in this order, and the first one
        // found after position 0 ends the field. A separator at position 0 is not taken; if no
        // other separator is found, the field runs to the end.
        char cShSeparador1 = (char) 0x40;
        char cShSeparador2 = (char) 0x7E;
        char cShSeparador3 = (char) 0x1D;
        char cShSeparador4 = (char) 0xF1;

        // Counts loop passes; parsing stops after the 20th.
        int iPasadas = 0;

        float dCantidad = 0;
        int iDeciEAN;

        int iDelim;

        String cIACUATRO;

        String cIADOS;

        String cIATRES;

        // Cada pasada consume un identificador de aplicacion (de 2, 3 o 4 digitos)
        while (lAlgoEAN)
        {
            iPasadas++;

            try
            {
                // Two-digit identifiers. cIADOS is taken once, so at most one of the branches
                // below fires per pass.
                if (cDato.length() > 1) {
                    cIADOS = cDato.substring(0, 2);

                    // AI 00 drops the identifier and the 18 characters after it.
                    if (cIADOS.toString().trim().equals("00")) {
                        cDato = cDato.substring(2, cDato.length());
                        cDato = cDato.substring(18, cDato.length());
                        lEAN128DOS = true;
                    }

                    // Dates: the six characters after the identifier are stored unchanged, 11 and
                    // 12 both in EANFfab, 13 in EANFenv, 15 in EANFcon and 17 in EANFcad.
                    if (cIADOS.toString().trim().equals("11") ||
                            cIADOS.toString().trim().equals("12") ||
                            cIADOS.toString().trim().equals("13") ||
                            cIADOS.toString().trim().equals("15") ||
                            cIADOS.toString().trim().equals("17")
                    )

                    {
                        String cDato1 = cDato.substring(2, cDato.length());
                        if (cIADOS.toString().trim().equals("11"))
                            oTmpEAN.setEANFfab(cDato1.substring(0, 6));
                        if (cIADOS.toString().trim().equals("12"))
                            oTmpEAN.setEANFfab(cDato1.substring(0, 6));
                        if (cIADOS.toString().trim().equals("13"))
                            oTmpEAN.setEANFenv(cDato1.substring(0, 6));
                        if (cIADOS.toString().trim().equals("15"))
                            oTmpEAN.setEANFcon(cDato1.substring(0, 6));

                        if (cIADOS.toString().trim().equals("17"))
                            oTmpEAN.setEANFcad(cDato1.substring(0, 6));

                        cDato = cDato1.substring(6, cDato1.length());
                        lEAN128DOS = true;
                    }

                    // AI 41: the identifier and 14 characters are skipped.
                    if (cIADOS.toString().trim().equals("41")) {
                        String cDato1 = cDato.substring(2, cDato.length());
                        cDato = cDato1.substring(14, cDato1.length());
                        lEAN128DOS = true;
                    }

                    // AIs 32 to 36: the two identifier digits and the eight characters after them
                    // are dropped, 10 in all.
                    if (cIADOS.toString().trim().equals("32") ||
                            cIADOS.toString().trim().equals("33") ||
                            cIADOS.toString().trim().equals("34") ||
                            cIADOS.toString().trim().equals("35") ||
                            cIADOS.toString().trim().equals("36")
                    ) {
                        String cDato1 = cDato.substring(2, cDato.length());
                        cDato = cDato1.substring(8, cDato1.length());
                        lEAN128DOS = true;
                    }

                    // AI 20: four characters are dropped in all.
                    if (cIADOS.toString().trim().equals("20")) {
                        cDato = cDato.substring(4, cDato.length());
                        lEAN128DOS = true;
                    }

                    // Variable fields are skipped up to the next separator; with none, the rest of
                    // the text is dropped.
                    if (cIADOS.toString().trim().equals("21") ||
                            cIADOS.toString().trim().equals("22") ||
                            cIADOS.toString().trim().equals("23") ||
                            cIADOS.toString().trim().equals("90") ||
                            cIADOS.toString().trim().equals("91") ||
                            cIADOS.toString().trim().equals("92") ||
                            cIADOS.toString().trim().equals("93") ||
                            cIADOS.toString().trim().equals("94") ||
                            cIADOS.toString().trim().equals("95") ||
                            cIADOS.toString().trim().equals("96")||
                            cIADOS.toString().trim().equals("97")||
                            cIADOS.toString().trim().equals("98")||
                            cIADOS.toString().trim().equals("99")


                    ) {
                        cDato = cDato.substring(2, cDato.length());

                        iDelim = cDato.indexOf(cShSeparador);
                        if (iDelim > 0)
                            cDato = cDato.substring(iDelim + 1, cDato.length());
                        else {
                            iDelim = cDato.indexOf(cShSeparador1);
                            if (iDelim > 0)
                                cDato = cDato.substring(iDelim + 1, cDato.length());
                            else {
                                iDelim = cDato.indexOf(cShSeparador2);
                                if (iDelim > 0)
                                    cDato = cDato.substring(iDelim + 1, cDato.length());
                                else {
                                    iDelim = cDato.indexOf(cShSeparador3);
                                    if (iDelim > 0)
                                        cDato = cDato.substring(iDelim + 1, cDato.length());
                                    else {
                                        iDelim = cDato.indexOf(cShSeparador4);
                                        if (iDelim > 0)
                                            cDato = cDato.substring(iDelim + 1, cDato.length());
                                        else
                                            cDato = "";
                                    }

                                }
                            }
                        }

                        lEAN128DOS = true;
                    }

                    // AI 01 is taken only when no barcode is set yet, or when it equals the
                    // current one once leading zeros are removed; a different GTIN stays
                    // unconsumed. Text shorter than 14 characters is discarded.
                    if (cIADOS.toString().trim().equals("01")) {
                        if (cDato.length() < 14)
                            cDato = "";
                        else {
                            if (oTmpEAN.getEANBarr().trim().equals("") || (cDato.substring(2, 16).replaceFirst("^0+", "").equals(oTmpEAN.getEANBarr().trim().replaceFirst("^0+", "")))) {
                                String cDato1 = cDato.substring(2, cDato.length());
                                oTmpEAN.setEANBarr(cDato1.substring(0, 14));
                                cDato = cDato1.substring(14, cDato1.length());
                                lEAN128DOS = true;
                            }
                        }
                    }

                    // AI 02 replaces EANBarr without the comparison used for 01.
                    if ((cIADOS.toString().trim().equals("02"))) {
                        String cDato1 = cDato.substring(2, cDato.length());
                        oTmpEAN.setEANBarr(cDato1.substring(0, 14));
                        cDato = cDato1.substring(14, cDato1.length());
                        lEAN128DOS = true;
                    }

                    // AI 30 marks the item as weighed and takes everything up to the separator as
                    // the quantity, also copied to pdCantLeida.
                    if ((cIADOS.toString().trim().equals("30"))) {
                        oTmpEAN.setEANPeso(true);
                        cDato = cDato.substring(2, cDato.length());
                        iDelim = cDato.indexOf(cShSeparador);
                        if (iDelim > 0) {
                            oTmpEAN.setEANCan(cDato.substring(0, iDelim));
                            pdCantLeida = MdShared.StringToFloat(oTmpEAN.getEANCan());
                            cDato = cDato.substring(iDelim + 1, cDato.length());
                        } else {
                            iDelim = cDato.indexOf(cShSeparador1);
                            if (iDelim > 0) {
                                oTmpEAN.setEANCan(cDato.substring(0, iDelim));
                                pdCantLeida = MdShared.StringToFloat(oTmpEAN.getEANCan());
                                cDato = cDato.substring(iDelim + 1, cDato.length());
                            } else {
                                iDelim = cDato.indexOf(cShSeparador2);
                                if (iDelim > 0) {
                                    oTmpEAN.setEANCan(cDato.substring(0, iDelim));
                                    pdCantLeida = MdShared.StringToFloat(oTmpEAN.getEANCan());
                                    cDato = cDato.substring(iDelim + 1, cDato.length());
                                } else {
                                    iDelim = cDato.indexOf(cShSeparador3);
                                    if (iDelim > 0) {
                                        oTmpEAN.setEANCan(cDato.substring(0, iDelim));
                                        pdCantLeida = MdShared.StringToFloat(oTmpEAN.getEANCan());
                                        cDato = cDato.substring(iDelim + 1, cDato.length());
                                    } else {
                                        iDelim = cDato.indexOf(cShSeparador4);
                                        if (iDelim > 0) {
                                            oTmpEAN.setEANCan(cDato.substring(0, iDelim));
                                            pdCantLeida = MdShared.StringToFloat(oTmpEAN.getEANCan());
                                            cDato = cDato.substring(iDelim + 1, cDato.length());
                                        } else {
                                            oTmpEAN.setEANCan(cDato);
                                            pdCantLeida = MdShared.StringToFloat(oTmpEAN.getEANCan());
                                            cDato = "";
                                        }
                                    }
                                }
                            }
                        }

                        lEAN128DOS = true;
                    }

                    // AI 37: the unit count is kept as text in EANUnd for ArtiEAN to convert.
                    if ((cIADOS.toString().trim().equals("37"))) {
                        cDato = cDato.substring(2, cDato.length());
                        iDelim = cDato.indexOf(cShSeparador);
                        if (iDelim > 0) {
                            oTmpEAN.setEANUnd(cDato.substring(0, iDelim));
                            cDato = cDato.substring(iDelim + 1, cDato.length());
                        } else {
                            iDelim = cDato.indexOf(cShSeparador1);
                            if (iDelim > 0) {
                                oTmpEAN.setEANUnd(cDato.substring(0, iDelim));
                                cDato = cDato.substring(iDelim + 1, cDato.length());
                            } else {
                                iDelim = cDato.indexOf(cShSeparador2);
                                if (iDelim > 0) {
                                    oTmpEAN.setEANUnd(cDato.substring(0, iDelim));
                                    cDato = cDato.substring(iDelim + 1, cDato.length());
                                } else {
                                    iDelim = cDato.indexOf(cShSeparador3);
                                    if (iDelim > 0) {
                                        oTmpEAN.setEANUnd(cDato.substring(0, iDelim));
                                        cDato = cDato.substring(iDelim + 1, cDato.length());
                                    } else {
                                        iDelim = cDato.indexOf(cShSeparador4);
                                        if (iDelim > 0) {
                                            oTmpEAN.setEANUnd(cDato.substring(0, iDelim));
                                            cDato = cDato.substring(iDelim + 1, cDato.length());
                                        } else {
                                            oTmpEAN.setEANUnd(cDato);
                                            cDato = "";
                                        }
                                    }
                                }
                            }
                        }

                        lEAN128DOS = true;
                    }


                    // AI 10: the lot, of variable length.
                    if (cIADOS.toString().trim().equals("10")) {
                        cDato = cDato.substring(2, cDato.length());

                        iDelim = cDato.indexOf(cShSeparador);
                        if (iDelim > 0) {
                            oTmpEAN.setEANLote(cDato.substring(0, iDelim));
                            cDato = cDato.substring(iDelim + 1, cDato.length());
                        } else {
                            iDelim = cDato.indexOf(cShSeparador1);
                            if (iDelim > 0) {
                                oTmpEAN.setEANLote(cDato.substring(0, iDelim));
                                cDato = cDato.substring(iDelim + 1, cDato.length());
                            } else {
                                iDelim = cDato.indexOf(cShSeparador2);
                                if (iDelim > 0) {
                                    oTmpEAN.setEANLote(cDato.substring(0, iDelim));
                                    cDato = cDato.substring(iDelim + 1, cDato.length());
                                } else {
                                    iDelim = cDato.indexOf(cShSeparador3);
                                    if (iDelim > 0) {
                                        oTmpEAN.setEANLote(cDato.substring(0, iDelim));
                                        cDato = cDato.substring(iDelim + 1, cDato.length());
                                    } else {
                                        iDelim = cDato.indexOf(cShSeparador4);
                                        if (iDelim > 0) {
                                            oTmpEAN.setEANLote(cDato.substring(0, iDelim));
                                            cDato = cDato.substring(iDelim + 1, cDato.length());
                                        } else {
                                            oTmpEAN.setEANLote(cDato);
                                            cDato = "";
                                        }
                                    }
                                }
                            }
                        }

                        lEAN128DOS = true;
                    }
                }



                // Three-digit identifiers, tried on what remains after the two-digit step.
                if (cDato.length() > 2){

                    cIATRES = cDato.substring(0, 3);

                    // Variable fields, skipped like the two-digit ones.
                    if (cIATRES.trim().equals("390") ||
                            cIATRES.trim().equals("391") ||
                            cIATRES.trim().equals("400") ||
                            cIATRES.trim().equals("401") ||
                            cIATRES.trim().equals("403") ||
                            cIATRES.trim().equals("420")
                    )
                    {
                        cDato = cDato.substring(3, cDato.length());
                        iDelim = cDato.indexOf(cShSeparador);
                        if (iDelim > 0)
                            cDato = cDato.substring(iDelim + 1, cDato.length());
                        else {
                            iDelim = cDato.indexOf(cShSeparador1);
                            if (iDelim > 0)
                                cDato = cDato.substring(iDelim + 1, cDato.length());
                            else {
                                iDelim = cDato.indexOf(cShSeparador2);
                                if (iDelim > 0)
                                    cDato = cDato.substring(iDelim + 1, cDato.length());
                                else {
                                    iDelim = cDato.indexOf(cShSeparador3);
                                    if (iDelim > 0)
                                        cDato = cDato.substring(iDelim + 1, cDato.length());
                                    else {
                                        iDelim = cDato.indexOf(cShSeparador4);
                                        if (iDelim > 0)
                                            cDato = cDato.substring(iDelim + 1, cDato.length());
                                        else
                                            cDato = "";
                                    }

                                }
                            }
                        }
                        lEAN128TRES = true;
                    }

                    // AI 310 carries one digit of decimals, then six digits. '3102001250' gives
                    // 1250, which becomes 12.5 after two decimals; it is rounded to iDeciCan and
                    // formatted with the default locale's decimal sign. Non-digit text makes
                    // parseFloat throw NumberFormatException, which ends the loop.
                    if (cIATRES.trim().equals("310")) {
                        oTmpEAN.setEANPeso(true);
                        cDato = cDato.substring(3, cDato.length());
                        if (!cDato.trim().equals("") && isNumerico(cDato.substring(0, 1), 0)) {
                            iDeciEAN = Integer.parseInt(cDato.substring(0, 1));
                            cDato = cDato.substring(1, cDato.length());
                            if (!cDato.trim().equals("")) {
                                dCantidad = Float.parseFloat(cDato.substring(0, 6));
                                cDato = cDato.substring(6, cDato.length());
                                if (iDeciEAN != 0)
                                    dCantidad = MeterDeci(dCantidad, iDeciEAN);
                                dCantidad = Redondea(dCantidad, iDeciCan);
                                oTmpEAN.setEANCan(fFormataVer(dCantidad, iDeciCan));
                                pdCantLeida = MdShared.StringToFloat(oTmpEAN.getEANCan());
                            }
                        }
                        lEAN128TRES = true;
                    }

                    // 402, 410 to 415 and 422 drop fixed lengths after the identifier of 17, 13
                    // and 14 characters.
                    if (cIATRES.trim().equals("402"))
                    {
                        String cDato1 = cDato.substring(3, cDato.length());
                        cDato = cDato1.substring(17, cDato1.length());
                        lEAN128TRES = true;
                    }

                    if (cIATRES.trim().equals("410") ||
                            cIATRES.trim().equals("411") ||
                            cIATRES.trim().equals("412") ||
                            cIATRES.trim().equals("413") ||
                            cIATRES.trim().equals("414") ||
                            cIATRES.trim().equals("415")
                    )
                    {
                        cDato = cDato.substring(3, cDato.length());
                        cDato = cDato.substring(13, cDato.length());
                        lEAN128TRES = true;
                    }

                    if (cIATRES.trim().equals("422"))
                    {
                        String cDato1 = cDato.substring(3, cDato.length());
                        cDato = cDato1.substring(14, cDato1.length());
                        lEAN128TRES = true;
                    }

                }

                // Four-digit identifiers, tried on what remains.
                if (cDato.length() > 3) {
                    cIACUATRO = cDato.substring(0, 4);

                    // Variable fields, skipped up to the next separator searched after the
                    // identifier.
                    if (cIACUATRO.trim().equals("8002") ||
                            cIACUATRO.trim().equals("8003") ||
                            cIACUATRO.trim().equals("8004") ||
                            cIACUATRO.trim().equals("8007") ||
                            cIACUATRO.trim().equals("8020")
                    ) {
                        String cDato1 = cDato.substring(4, cDato.length());
                        iDelim = cDato1.indexOf(cShSeparador);
                        if (iDelim > 0)
                            cDato = cDato1.substring(iDelim + 1, cDato1.length());
                        else {
                            iDelim = cDato1.indexOf(cShSeparador1);
                            if (iDelim > 0)
                                cDato = cDato1.substring(iDelim + 1, cDato1.length());
                            else {
                                iDelim = cDato1.indexOf(cShSeparador2);
                                if (iDelim > 0)
                                    cDato = cDato1.substring(iDelim + 1, cDato1.length());
                                else {
                                    iDelim = cDato1.indexOf(cShSeparador3);
                                    if (iDelim > 0)
                                        cDato = cDato1.substring(iDelim + 1, cDato1.length());
                                    else {
                                        iDelim = cDato1.indexOf(cShSeparador4);
                                        if (iDelim > 0)
                                            cDato = cDato1.substring(iDelim + 1, cDato1.length());
                                        else
                                            cDato = "";
                                    }

                                }
                            }
                        }
                        lEAN128CUATRO = true;
                    }

                    // Fixed lengths after the identifier: 14 for 8001, 6 for 8005 and 8100, 18 for
                    // 8006 and 8018, and 10 for 8101 and 8102.
                    if (cIACUATRO.trim().equals("8001")) {
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(14, cDato1.length());
                        lEAN128CUATRO = true;
                    }

                    if (cIACUATRO.trim().equals("8005") ||
                            cIACUATRO.trim().equals("8100")
                    ) {
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(6, cDato1.length());
                        lEAN128CUATRO = true;
                    }

                    if (cIACUATRO.trim().equals("8006") ||
                            cIACUATRO.trim().equals("8018"))
                    {
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(18, cDato1.length());
                        lEAN128CUATRO = true;
                    }

                    if (cIACUATRO.trim().equals("8101")){
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(10, cDato1.length());
                        lEAN128CUATRO = true;
                    }

                    if (cIACUATRO.trim().equals("8102")){
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(10, cDato1.length());
                        lEAN128CUATRO = true;
                    }


                }

                // Another pass runs only while text remains, fewer than 20 passes were made and
                // some identifier has been recognised. The flags are not reset between passes, so
                // after one match an unrecognised tail is retried until the pass limit.
                lAlgoEAN = false;
                if(!cDato.trim().equals("")) {
                    if (iPasadas < 20 && (lEAN128DOS || lEAN128TRES || lEAN128CUATRO))
                        lAlgoEAN = true;
                    else
                        lRes = false;
                }

            } catch (NumberFormatException e) {
                // Only a NumberFormatException ends parsing quietly and keeps what was decoded. A
                // field shorter than its fixed length throws StringIndexOutOfBoundsException
                // instead, which leaves this method.
                lRes = false;
                break;
            }
        }

        return lRes;
    }



    /**
     * Divides by 10 to the power iDeci, so 1250 with 2 gives 12.5; an iDeci of 0 or less leaves
     * the value unchanged.
     */
    private static float MeterDeci(float dNum, int iDeci)
    {
        float dRes;

        float ddivi;
        ddivi = 1;
        for (int i = 1; i < iDeci + 1; i++ ) {
            ddivi = ddivi * 10;
        }

        if (ddivi != 0)
            dRes = dNum / ddivi;
        else
            dRes = dNum;

        return dRes;
    }

    private static boolean isNumerico(String pcCad, int piInfo) {
        return pcCad.replace(",", ".").trim() != "";
    }

    /**
     * Rounds to places decimals by scaling, applying Math.round and dividing: 12.3456 with 2
     * becomes 1234.56, then 1235, then 12.35. Math.round rounds halves up.
     */
    private static float Redondea(float val, int places)
    {
        long factor = (long) Math.pow(10, places);
        val = val * factor;
        long tmp = Math.round(val);
        return (float) tmp / factor;
    }

    /**
     * Formats with a fixed number of decimals from 0 to 6, at least one integer digit and no
     * grouping; any other iDeci gives no decimals. DecimalFormat uses the default locale's symbols
     * and HALF_EVEN rounding. So 12.5 with 0 decimals gives '12', and with 3 gives '12.500' or
     * '12,500' depending on the locale.
     */
    public static String fFormataVer(float dNume, int iDeci)
    {
        String cResul;
        DecimalFormat formatter;

        switch(iDeci)
        {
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
     * Returns 0 for blank or non-integer text. The comma becomes a dot, so '2,5' turns into '2.5',
     * which parseInt rejects, giving 0.
     */
    private int StringToInteger(String cValor)
    {
        try
        {
            return Integer.parseInt(cValor.trim().replace(",", "."));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }

    }


    /**
     * Counts the rows of a raw query with no bind arguments, so the caller must escape any values.
     * It returns -1 when stepping the cursor fails; an error in rawQuery itself reaches the
     * caller.
     */
    public int ExecuteScalar(String cQuery){

       int iNum = 0;
       Cursor cursor = db.rawQuery(cQuery, null);
       try {
            if (cursor.moveToFirst()) {
                do {
                   iNum = iNum + 1;
                } while (cursor.moveToNext());
             }
             cursor.close();
          }
       catch (Exception e) {
           cursor.close();
           return  -1;
       }
       return iNum;

    }

    /**
     * Decides whether a lot may cover the read quantity. With control '0' or a quantity not above
     * zero, it passes. Otherwise it fails only when the pending quantity from Enlinea exceeds the
     * lot's stock and the stock does not cover the read quantity: stock 5, read 8 and pending 10
     * is short. User mode '3' then blocks with an alert, '2' asks and takes the answer, and any
     * other mode passes. Errors show a toast and keep the flag as last set.
     */
    private boolean ExistenciasTRZ(String cArticulo, int iPress, String cLote, float ldCan) {

        // Fixed to 'V', so the check below depends only on ldCan > 0.
        String pcShTipoDoc = "V";

        try {
            plContinua = true;

            if (pcArtExiControl.trim().equals("0")) {
                //CONTROL DE EXISTENCIAS
                plContinua = true;
            } else {

                if (pcShTipoDoc.trim().equals("V") && ldCan > 0) {

                    float ldExi;
                    float ldExiTotal;

                    ldExi = ExiArticuloTRZ(cArticulo, iPress, cLote);
                    ldExiTotal = ldExi;

                    if ((pdCanLinea > ldExiTotal) && (ldExiTotal - ldCan < 0)) {
                        if (pcUsuExiControl.substring(0, 1).trim().equals("3"))
                        {
                            plContinua = false;
                            // Aviso does not wait, so plContinua is already false when it returns.
                            Aviso("Control de existencias LOTE");
                        } else {
                            if (pcUsuExiControl.substring(0, 1).trim().equals("2")) {
                                plContinua = false;
                                DialogoAvisoExis("Control Existencias", "Lote " + cLote + " con Existencias insuficientes", "¿Desea continuar?", true);
                                if (!plResul) {
                                    plContinua = false;
                                } else
                                    plContinua = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ExistenciasTRZ() "+e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        return plContinua;

    }

    /**
     * Available quantity of a lot: the ALMACENTRZ quantity plus the AlmaWWTRZ quantity, minus what
     * TmpONE and TmpXml already hold for it, for example 20 + 5 − 3 − 4 = 18. Missing rows count
     * as 0. Units are summed the same way but not returned. On error it shows a toast and returns
     * 0.
     */
    private float ExiArticuloTRZ(String cCodigo, int iPress, String cLote) {
        float dCanAlma = 0, dUndAlma = 0, dRes = 0;
        try {
            oAlmaTRZ = null;
            oAlmaTRZ = gestorALMATRZ.leeAlmacenTRZ(cCodigo, iPress, cLote);

            if (oAlmaTRZ != null) {

                dCanAlma = oAlmaTRZ.getdCan();
                dUndAlma = oAlmaTRZ.getdUnd();

            }

            oAlmaWWTRZ =null;
            oAlmaWWTRZ = gestorALMAWWTRZ.leeAlmaWWTRZ(cCodigo, iPress, cLote);
            if (oAlmaWWTRZ != null) {

                dCanAlma = dCanAlma +oAlmaWWTRZ.getdCan();
                dUndAlma = dUndAlma +oAlmaWWTRZ.getdUnd();

            }

            // The lot is trimmed for TmpONE but passed as given to the other lookups.
            oTmpONE2 = gestorONE.leeTmpONE(cCodigo, iPress, cLote.trim());
            if (oTmpONE2 != null) {

                dCanAlma =  dCanAlma- oTmpONE2.getCan();
                dUndAlma =  dUndAlma - oTmpONE2.getUnd();

            }

            oTmpXml = gestorXML.leeTmpxml(cCodigo, iPress, cLote);
            if (oTmpXml!= null){
                dCanAlma =  dCanAlma- oTmpXml.getCan();
                dUndAlma =  dUndAlma - oTmpXml.getUnd();
            }

            dRes = dCanAlma;

        } catch (Exception e) {
            Toast.makeText(getActivity(), "ExiArticuloTRZ() "+e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        return dRes;
    }

    /**
     * Looks for an older lot of the article that still has stock. The entry date of the scanned
     * lot, padded to 20 for the query, comes from fcTRZFecAlta as dd/MM/yyyy, or from oGeneral's
     * work date when absent. Each ALMACENTRZ lot with an earlier date in column 13 and positive
     * ExiArticuloTRZ stock produces a message; the last such row wins. It returns '' when no lot
     * qualifies, when ldCan is not positive, or on error.
     */
    private String ComprobarLoteAnterior(String cArticulo, int iPress, String cLote, float ldCan) {

        Cursor c;

        SimpleDateFormat sdf;
        String cQ = "";
        String cFechaArt = "";
        String cLoteAnt = "";


        try {

            Date fecha1, Fecha2;
            float ldExi;
            float ldExiTotal;

            sdf = new SimpleDateFormat("dd/MM/yyyy");

            cQ = "SELECT fcTRZFecAlta FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = " + iPress +
                    "  AND fcTRZLote = ?";


            c = db.rawQuery(cQ, new String[]{cArticulo, MdShared.LPAD(cLote, 20)}); //leemos el articulo


                if (c.moveToFirst()) {
                    cFechaArt = c.getString(0);
                    if ((cFechaArt==null) || (cFechaArt.trim().equals("")))
                    {
                        if (oGeneral != null) {
                            cFechaArt = oGeneral.getFecWork();
                        }

                    }
                } else {
                        if (oGeneral != null) {
                            cFechaArt = oGeneral.getFecWork();
                        }
                }
            c.close();

            // An empty or unparsable date gives null here, which makes the first comparison below
            // throw; the method then returns '' and no warning appears.
            fecha1 = sdf.parse(cFechaArt, new ParsePosition(0));


            cQ = "SELECT * FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = " + iPress;
            c = db.rawQuery(cQ, new String[]{cArticulo}); //leemos el articulo

            if (c.moveToFirst()) {

                do {


                        // Rows with no date in column 13 are skipped.
                        if ((c.getString(13) != null) && (!(c.getString(13).equals(""))))//si tiene fecha
                        {

                            Fecha2 = sdf.parse(c.getString(13), new ParsePosition(0));

                        if (ldCan > 0) {

                            ldExi = ExiArticuloTRZ(cArticulo, iPress, c.getString(3));
                            ldExiTotal = ldExi;

                            if (ldExiTotal > 0) {
                                // The scanned lot's date is not before itself, so it never warns
                                // about that lot.
                                if (Fecha2.before(fecha1)) {
                                    cLoteAnt = "Lote anterior " + c.getString(3).trim() + " Cantidad " + ldExiTotal;
                                }
                            }
                        }
                    }

                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            Toast.makeText(getActivity(), "ComprobarLoteAnterior() "+e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return "";
        }

        return cLoteAnt;
    }

    /**
     * Its message ends the nested loop of DialogoAvisoExis; a new handler is made on each call.
     */
    private Handler handler = null;
    /**
     * Shows a message and, in yes/no mode, blocks the caller until the user answers. A nested
     * Looper.loop() keeps the UI running. A button sets plResul and posts a message whose handler
     * throws, which unwinds loop() into the catch below, so the caller resumes with plResul set.
     * The window cannot be cancelled with Back.
     */
    public void DialogoAvisoExis(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        if (customDialog != null)
            customDialog.dismiss();
        try{

            handler = null;
            if (lYesNo) {
                // Al recibir el mensaje se lanza una excepcion que corta el Looper.loop() de abajo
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

            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);

            if (!lYesNo){
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            }
            else
            {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button cmdButton1 = (Button) customDialog.findViewById(R.id.btNo);
            cmdButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button cmdButton2 = (Button) customDialog.findViewById(R.id.btSi);
            cmdButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });


            Button cmdButton3 = (Button) customDialog.findViewById(R.id.btAceptar);
            cmdButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

                // Si and No consume every key, so only touch can choose an answer.
                Button btNo = (Button) customDialog.findViewById(R.id.btNo);
                btNo.setOnKeyListener(new View.OnKeyListener()

                {
                    @Override
                    public boolean onKey(View arg0, int arg1, KeyEvent arg2)

                    {
                        return true;
                    }
                });
                Button btSi = (Button) customDialog.findViewById(R.id.btSi);
                btSi.setOnKeyListener(new View.OnKeyListener()

                {
                    @Override
                    public boolean onKey(View arg0, int arg1, KeyEvent arg2)

                    {
                        return true;
                    }
                });

            customDialog.show();

            // Espera bloqueante hasta que se pulse un boton
            try {
                Looper.loop();
            }catch (RuntimeException e) {
                // The exception thrown by the handler lands here and ends the wait.
                customDialog.dismiss();
            }
        }
        catch (Exception e) {
            customDialog.dismiss();
        }
    }



/**
 * Non-blocking alert with a single Aceptar button; code after the call runs at once.
 */
public void Aviso(String cMensaje){

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Teradroid (Sistemas Ejemplo)");
    builder.setMessage(cMensaje);
    builder.setCancelable(false);
    builder.setNeutralButton("Aceptar",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
    AlertDialog dialog = builder.create();
    dialog.show();
}


    /**
     * Fills spArti with every article and presentation that shares the barcode. The LEFT JOIN
     * keeps CODBARR rows with no Articulos match, whose names come back null. Presentations are
     * formatted as three digits, 5 as '005'. Selecting position 0 lets the listener set pcDupArt
     * and pcDupPress from the first entry. Entries are appended to arrArti, and errors show an
     * alert.
     */
    private void CargaspArti(String cBarras){

        Cursor rdr1;
        String cQuery, cCod, cPress, cNom, cNomRes;
        int iPos=0, iPosSpinner = 0;

        try {

            cQuery = "SELECT CodBarr.fcBarrArt, CodBarr.fiBarrPrese, Articulos.fcArtDes, Articulos.fcArtRes " +
                    "FROM CodBarr " +
                    "LEFT OUTER JOIN Articulos ON CodBarr.fcBarrArt = Articulos.fcArtCodigo AND CodBarr.fiBarrPrese = Articulos.fiArtPrese " +
                    "WHERE CodBarr.fcBarrCod = ?"; //Coger todos los codigos y presentaciones de barras para mostrar

            iPos = iPos + 1;

            rdr1 = db.rawQuery(cQuery, new String[]{cBarras});

            if (rdr1.moveToFirst()) {
                do {
                    cCod = rdr1.getString(0);
                    cPress = String.format(Locale.getDefault(), "%03d",rdr1.getInt(1));
                    cNom = rdr1.getString(2);
                    cNomRes = rdr1.getString(3);
                    oCombo = new ComboArt(cCod, cPress, cNom, cNomRes);

                    if (oCombo != null)
                        arrArti.add(oCombo);


                    iPos = iPos + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adapArt = new ArtComboAdapter(getActivity(), arrArti);

            if (adapArt != null) {

                spArti.setAdapter(adapArt);
                spArti.setSelection(iPosSpinner);

            }
        }
        catch (Exception e)
        {
            Aviso("Error articulos mismo EAN");
        }

    }


    /**
     * Reads chkAutoSinTRZ from the private 'parametros' preferences, defaulting to false.
     */
    public void leeParametros() {
        SharedPreferences prefs = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
        plAutoSinTRZ = prefs.getBoolean("chkAutoSinTRZ", false);
    }

}
