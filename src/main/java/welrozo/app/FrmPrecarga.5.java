package welrozo.app;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorPrecarga;
import welrozo.beans.Articulo;
import welrozo.beans.Precarga;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener,
        DialogoBarras.onSubmitListener {

    private LinearLayout lyPatron;
    private boolean plPatron;

    private boolean plCerrado = false;
    /**
     * Answer of the last yes/no dialog.
     */
    private boolean plResul;
    private boolean plCalMaxUV;

    private int piFoco;
    /**
     * Line count set by NumeroLin or NumeroLinPat.
     */
    private int piMax;
    private float pdTamU;
    private float pdTamC;

    /**
     * pcRege is "1", "2", "3" or empty; pcRegeDia is "1" to "7" or empty.
     */
    private String pcRege;
    private String pcRegeDia;
    private String pcCodArt;
    private String pcPrese;

    private GestorArt gestorART;
    private GestorPrecarga gestorPRE;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    private EditText etArticulo;
    private EditText etPrese;

    private Articulo oArticulo;

    private Dialog customDialog = null;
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

    private Button btnOKPantalla;
    private Button btnOkDialogo;

    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A blank or all-space title falls back to the fixed title.
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Empresa Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        // The dialog cannot be cancelled, so focus is restored only through ACEPTAR.
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        PonerFoco();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    public boolean AvisoYN(String title, String message, Context context) {
        // A Handler built with no Looper binds to the calling thread's Looper, so AvisoYN must run
        // on a thread that has one, normally the main thread. The nested Looper.loop below also
        // runs other queued work until a button is pressed.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // plResul is written before the message is posted, so it already holds the answer
                // when the loop is left.
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();
        // Blocks until a button is pressed; the handler leaves the loop by throwing
        try {
            Looper.loop();
        } catch (RuntimeException e1) {
        }
        return plResul;
    }

    /**
     * show() does not block, so finish() runs right after the notice is queued.
     */
    private void CerrarActivity(String cMensa) {
        Aviso("", cMensa);
        getActivity().finish();
    }

    /**
     * 1 selects the article field, 2 the presentation field, and any other value the article
     * field.
     */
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
     * On failure the message is toasted and false is returned. db keeps whatever value it had
     * before.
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

    public void ArrasTrado(boolean lOk) {
        plCerrado = lOk;
    }

    /**
     * Keeps the keyboard hidden for the window and also hides it now if a view has focus.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    /**
     * Parses whole numbers only, and anything unparsable yields 0, so 0 also means invalid. " 7 "
     * gives 7, while "1,5" becomes "1.5" and gives 0.
     */
    private int StringToInteger(String cValor) {
        try {
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;

        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * %f always writes six decimals. A comma written by a locale such as Spanish is swapped for a
     * dot, so 3.5 gives "3.500000".
     */
    private String FloatToString(float dValor, int iDeci) {
        return String.format(Locale.getDefault(), "%f", dValor).replace(",", ".");
    }

    /**
     * The presentation is zero-padded to three digits, for example 5 becomes "005". Each failed
     * lookup shows a notice and then calls Cancelar. An exception only shows a notice.
     */
    public void Modifica(String cArt, int iPress) {
        try {
            oPre = gestorPRE.leeLin(cArt, iPress);
            if (oPre != null) {
                oArticulo = gestorART.leeArt(oPre.getcArti(), String.format(Locale.getDefault(), "%03d", oPre.getiPress()), plCalMaxUV);
                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("0", "1", 0);
                    } else {
                        Aviso("Modificación de linea", "Test Artículo erróneo");
                        Cancelar();
                    }

                } else {
                    Aviso("Modificación de linea", "Objeto Artículo erróneo");
                    Cancelar();
                }
            } else {
                Aviso("Modificación de linea", "Objeto Linea erróneo");
                Cancelar();
            }
        } catch (Exception e) {
            Aviso("Error", e.getMessage());
        }
    }

    private void FinDOCU() {
        DialogoAviso("Abandona precarga", "", "¿Confirma finalizar precarga?", true);
        if (plResul) {
            Salida();
        }
    }

    /**
     * AbrirBD must have set myBDAdapter before this runs. Only db is checked for null.
     */
    private void Salida() {
        if (db != null)
            db.close();
        myBDAdapter.close();
        getActivity().finish();
    }

    @Override
    public void setOnFINSubmitListener(boolean lOkey) {

    }

    public void DialogAnu() {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the user must answer Sí or No.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvTit = customDialog.findViewById(R.id.textView6);
        tvTit.setText("¿Anulamos Precarga?");

        Button btnNoAnu = customDialog.findViewById(R.id.btNo);
        btnNoAnu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        Button btnSiAnu = customDialog.findViewById(R.id.btSi);
        btnSiAnu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BorraPrecarga();
                customDialog.dismiss();
                DialogoAviso("", "Precarga anulada", "", false);
            }
        });
        customDialog.show();
    }

    /**
     * Removes every row of Precarga with no filter. Errors are only toasted.
     */
    private void BorraPrecarga() {
        try {
            String cComm1 = "DELETE FROM Precarga";
            db.execSQL(cComm1);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void GenerarPreca() {
        pcRege = "";
        pcRegeDia = "";
        OcultaTeclado();
        // Both branches open a new dialog. Any earlier one is only dereferenced here, not
        // dismissed.
        if (customDialog == null) {
            DialogoGenera("Generar PRECARGA", "");
        } else {
            customDialog = null;
            DialogoGenera("Generar PRECARGA", "");
        }
    }

    public void DialogoGenera(String cTitu, String cMensaje) {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_patron);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        rdgGrupo1 = customDialog.findViewById(R.id.radioGroup1);
        // Checking rb1 further down fires this listener, so lyPatron must be looked up before
        // those setChecked calls.
        rdgGrupo1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1) {
                    lyPatron.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb2) {
                    lyPatron.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb3) {
                    lyPatron.setVisibility(View.VISIBLE);
                }
            }
        });

        lyPatron = customDialog.findViewById(R.id.lyPatron);
        lyPatron.setVisibility(View.GONE);

        rb1 = customDialog.findViewById(R.id.rb1);
        rb2 = customDialog.findViewById(R.id.rb2);
        rb3 = customDialog.findViewById(R.id.rb3);

        rbp1 = customDialog.findViewById(R.id.rbp1);
        rbp2 = customDialog.findViewById(R.id.rbp2);
        rbp3 = customDialog.findViewById(R.id.rbp3);
        rbp4 = customDialog.findViewById(R.id.rbp4);
        rbp5 = customDialog.findViewById(R.id.rbp5);
        rbp6 = customDialog.findViewById(R.id.rbp6);
        rbp7 = customDialog.findViewById(R.id.rbp7);

        rb1.setChecked(true);
        rb2.setChecked(false);
        rb3.setChecked(false);

        rbp1.setChecked(false);
        rbp2.setChecked(false);
        rbp3.setChecked(false);
        rbp4.setChecked(false);
        rbp5.setChecked(false);
        rbp6.setChecked(false);
        rbp7.setChecked(false);

        plPatron = false;
        String cComm1 = "SELECT * FROM PatronTer";
        // Any row in PatronTer enables the pattern option. With none, rb3 is disabled, so pcRege
        // cannot become "3" and pcRegeDia stays empty.
        int iNum = ExecuteScalar(cComm1);
        if (iNum > 0) {
            plPatron = true;
        } else {
            plPatron = false;
            rb3.setEnabled(false);
            rb3.setTextColor(getResources().getColor(R.color.gray));
        }

        btnOkDialogo = (Button) customDialog.findViewById(R.id.btnGenera);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are reset on every press. pcRegeDia is set ("1" to "7") only for
                // option 3 with patterns present.
                pcRege = "";
                pcRegeDia = "";
                if (rb1.isChecked()) {
                    pcRege = "1";
                }
                if (rb2.isChecked()) {
                    pcRege = "2";
                }
                if (rb3.isChecked()) {
                    pcRege = "3";
                }
                if (plPatron) {
                    if (pcRege.trim().equals("3")) {
                        if (rbp1.isChecked()) {
                            pcRegeDia = "1";
                        }
                        if (rbp2.isChecked()) {
                            pcRegeDia = "2";
                        }
                        if (rbp3.isChecked()) {
                            pcRegeDia = "3";
                        }
                        if (rbp4.isChecked()) {
                            pcRegeDia = "4";
                        }
                        if (rbp5.isChecked()) {
                            pcRegeDia = "5";
                        }
                        if (rbp6.isChecked()) {
                            pcRegeDia = "6";
                        }
                        if (rbp7.isChecked()) {
                            pcRegeDia = "7";
                        }
                    }
                }

                // The dialog is dismissed and its reference cleared before a task starts, so a
                // later GenerarPreca finds customDialog null.
                customDialog.dismiss();
                customDialog = null;

                if (rb1.isChecked()) {
                    PrssAutoCero PrssAutoCero = new PrssAutoCero();
                    PrssAutoCero.execute();
                } else {
                    if (rb2.isChecked()) {
                        PrssAutoVentas PrssAutoVentas = new PrssAutoVentas();
                        PrssAutoVentas.execute();
                    } else {
                        if (rb3.isChecked()) {
                            PrssAutoPatron PrssAutoPatron = new PrssAutoPatron();
                            PrssAutoPatron.execute();
                        }
                    }
                }

            }
        });

        Button btncancelar = (Button) customDialog.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pcRege = "";
                pcRegeDia = "";
                customDialog.dismiss();
                customDialog = null;
            }
        });

        btnOKPantalla = (Button) customDialog.findViewById(R.id.btnaceptar);
        // Generation is started from btnGenera; btnaceptar is not used in this dialog.
        btnOKPantalla.setVisibility(View.GONE);

        customDialog.show();
    }

    /**
     * Sets pdTamU and pdTamC; a value of zero or less becomes 1. For example, dSumTam 12 and
     * dMulti 4 give pdTamU 12 and pdTamC 3. dSumTam 0 and dMulti 4 give pdTamU 1 and pdTamC 0.25.
     * Type "2", or a multiplier of 0, divides by 1, and type "2" forces both results to 1.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        float dMulT;
        float dCmoC;
        pdTamU = dSumTam;
        if (pdTamU <= (float) 0) {
            pdTamU = (float) 1;
        }
        if (dMulti == (float) 0 || cTipoArt.trim().equals("2")) {
            dMulT = (float) 1;
        } else {
            dMulT = dMulti;
        }
        dCmoC = dCsm / dMulT;
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= (float) 0) {
            pdTamC = 1;
        }
        if (cTipoArt.trim().equals("2")) {
            pdTamU = (float) 1;
            pdTamC = (float) 1;
        }
    }

    /**
     * Stores the result in oArtEnv and returns false on null or on any exception.
     */
    private boolean leeArtEnv(String cCodigo, String cDE) {
        try {
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
            if (oArtEnv != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private Precarga oPre;
    private Articulo oArtEnv;

    /**
     * piMax counts order lines, across every header not marked 'Anulado   ', that join to an
     * Articulos row with the same code and presentation. Lines without a matching article are not
     * counted. The comparison is exact, so the trailing spaces must match the stored value.
     */
    private void NumeroLin() {
        piMax = 0;
        String cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";
        Cursor rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            do {
                String cPedido = rdr2.getString(0);
                int iEje = rdr2.getInt(1);
                String cSer = rdr2.getString(2);
                int iCen = rdr2.getInt(3);
                int iTer = rdr2.getInt(4);
                float dNum = rdr2.getFloat(5);
                // The numbers are zero-padded, for example year 2 as "0002", centre 5 as "005" and
                // terminal 7 as "07". SQL still compares them as numbers. fdNum is written with
                // six decimals and a dot, for example "123.000000".
                cQuery = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fiUnd, PedidosLin.fdCANAlm, " +
                        "PedidosLin.fdCANBas, PedidosLin.fdCANLog, PedidosLin.fdCANCom, PedidosLin.fdCANCsm, " +
                        "PedidosLin.fdCan, PedidosLin.fcRecu, Articulos.fcArtGesUnd, Articulos.fdArtPesAp, " +
                        "Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, " +
                        "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, " +
                        "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, " +
                        "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, " +
                        "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, " +
                        "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, " +
                        "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog " +
                        ", Articulos.fdArtCanECom , Articulos.fdArtCanECsm , Articulos.fdArtCanEPes " +
                        "FROM PedidosLin, Articulos WHERE PedidosLin.fcPed = '" + cPedido + "' AND PedidosLin.fiEje = " +
                        String.format(Locale.getDefault(), "%04d", iEje) + " AND PedidosLin.fcSer = '" + cSer + "'" +
                        "  AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", iCen) +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer) +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") +
                        " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo AND PedidosLin.fiPress = Articulos.fiArtPrese";

                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        piMax++;
                    } while (rdr.moveToNext());
                }
                // The inner cursor is closed on every pass so that one cursor per header does not
                // pile up.
                rdr.close();
            } while (rdr2.moveToNext());
        }
        rdr2.close();
    }

    /**
     * Truncates toward zero and never rounds. Trunca(2, 3.789f) gives 378 / 100 = 3.78, and
     * Trunca(2, -1.239f) gives -1.23. numero times 10^numeroDecimales must fit in an int.
     */
    public float Trunca(int numeroDecimales, float numero) {
        int entero = 0;
        int iPor = 1;
        float dRes;
        if (numeroDecimales == 0) {
            dRes = (int) numero;
        } else {
            for (int i = 0; i < numeroDecimales; i++) {
                iPor = (int) (iPor * 10);
            }
            entero = (int) (iPor * numero);
            dRes = (float) entero / iPor;
        }

        return dRes;
    }

    /**
     * piMax ends as 1 if the pattern row exists and 0 if not. An empty pcRegeDia parses to pattern
     * 0.
     */
    private void NumeroLinPat() {
        piMax = 0;
        int iPatron = StringToInteger(pcRegeDia);

        String cQuery = "SELECT fdPattCan FROM PatronTer WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), "%d", iPatron) +
                " AND PatronTer.fcPattArt = '999999999999999'";
        Cursor rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            piMax++;
        }
        while (rdr2.moveToNext()) {
        }
        rdr2.close();
    }

    /**
     * Under licence "DRT" the update dialog opens only when gestorPRE.PreEnviada() is true;
     * otherwise a pending-precarga notice is shown. Other licences always open it.
     */
    private void GenerarActu() {
        if (FrmStart.cshLicencia.equals("DRT")) {

            if (gestorPRE.PreEnviada()) {
                OcultaTeclado();
                if (customDialog == null) {
                    DialogoActu("Actualiza PRECARGA", "");
                } else {
                    customDialog = null;
                    DialogoActu("Actualiza PRECARGA", "");
                }
            } else {
                DialogoAviso("Precarga pendiente", "", "Existe precaga pendiente de enviar", false);
            }
        } else {
            OcultaTeclado();
            if (customDialog == null) {
                DialogoActu("Actualiza PRECARGA", "");
            } else {
                customDialog = null;
                DialogoActu("Actualiza PRECARGA", "");
            }
        }
    }
}
