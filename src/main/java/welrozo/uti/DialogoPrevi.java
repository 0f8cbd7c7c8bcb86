/*
 * Shows a full-screen dialog that lists the stored provisions for one client, article, press
 * number and DE value, and returns the chosen one to a listener. The caller fills the public
 * fields before the dialog is created, because onCreateDialog reads them at once. CargaSpProvi
 * runs the PROVISIONES query and turns each row into a Combo whose code is its 1-based position in
 * the result. On OK, Seleccionado runs the same query again and walks to that position to build a
 * tab-separated line of the row's fields. Both queries must keep the same filter and order, since
 * only the position links a spinner item to its row.
 */
package welrozo.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.IncilinAdapter;
import welrozo.app.R;
import welrozo.beans.Combo;
import welrozo.beans.MdShared;

public class DialogoPrevi extends DialogFragment {

    private EditText etTexto;
    private TextView tvTitu;
    private Button btnOk;
    private Button btnCancelar;
    Spinner spInci;
    /**
     * Items shown in the spinner, filled once by CargaSpProvi; index i holds the row at position
     * i+1 of the query.
     */
    private ArrayList<Combo> arrInci = new ArrayList<Combo>();
    private Combo oCombo;
    private IncilinAdapter adapInc;

    private boolean plSemi;

    /**
     * Caller inputs: the client and article codes are trimmed and bound as query parameters, while
     * piPress and piDE are written into the SQL text as integers.
     */
    public String pcArt;
    public String pcCli;
    public int piPress;
    public SQLiteDatabase db;
    public int piDE;
    /**
     * Decimal places for the remaining quantity in each spinner label; values 0 to 6 are honoured
     * and anything else shows no decimals.
     */
    public int piDeciCan;

    public DialogoPrevi() {
    }

    /**
     * Receives "Y" with the position code and the line from Seleccionado, or "N" with two empty
     * strings on cancel.
     */
    public interface onSubmitListener{
        void setOnPRVSubmitListener(String cRespuesta, String cProvi, String Importe);
    }

    public onSubmitListener mListener;
    public Dialog customDialog = null;

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, otherwise the window rejects it once
        // content is added.
        dialog.getWindow().requestFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_inci);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        etTexto = (EditText) dialog.findViewById(R.id.editText1);
        tvTitu = (TextView) dialog.findViewById(R.id.tv1);
        // With pcArt " A12 " and piPress 7 the title reads "Provisiones A12/007".
        tvTitu.setText("Provisiones " + pcArt.trim() + "/" + (String.format(Locale.getDefault(),"%03d", piPress)) );

        spInci = (Spinner) dialog.findViewById(R.id.spInci);
        spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String cInci;
                String cInciDesc;

                oCombo = (Combo) spInci.getSelectedItem();
                cInci = oCombo.getCod();
                cInciDesc = oCombo.getNom();

                // Any selection clears and hides the text field, so only the spinner stays in use
                // and keeps focus.
                etTexto.setText("");
                etTexto.setVisibility(View.GONE);
                spInci.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spInci.requestFocus();
            }
        });

        btnOk = (Button) dialog.findViewById(R.id.btnaceptar);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cInci = "";
                String cImp = "";

                oCombo = (Combo) spInci.getSelectedItem();
                // With no matching rows the spinner is empty, so OK leaves the dialog open and
                // sends nothing.
                if (oCombo == null) {
                    return;
                }
                cInci = oCombo.getCod();

                // cInci is a position code such as "002", which Seleccionado turns back into the
                // second row.
                cImp = Seleccionado(cInci);

                mListener.setOnPRVSubmitListener("Y", cInci, cImp);
                // Cierro el dialogo
                dismiss();

            }
        });

        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.setOnPRVSubmitListener("N", "", "");
                // Cierro el dialogo
                dismiss();

            }
        });

        etTexto.setVisibility(View.GONE);
        // The spinner is filled only after every view and handler above is in place.
        CargaSpProvi();

        return dialog;

    }

    private void CargaSpProvi() {
        int iPosSpinner = 0;
        int iPos = 0;
        String cCod = "";
        String cNom = "";

        try {
            // Client and article are compared after trimming the stored values too, so padding in
            // the table does not stop a match; fcPrvsDocum order fixes the positions used as
            // codes.
            String cQuery = "SELECT * FROM PROVISIONES WHERE  trim(fcPrvsCli) = ?  AND fiPrvsDE = " + piDE + " AND trim(fcPrvsArt) = ?" +
                    "  AND fiPrvsPress = " + piPress + " order by fcPrvsDocum";
            Cursor rdr1 = db.rawQuery(cQuery, new String[]{pcCli.trim(), pcArt.trim()});
            try {

            if (rdr1.moveToFirst()) {
                do {
                    iPos++;
                    // The third row gets code "003".
                    cCod = String.format(Locale.getDefault(),"%03d", iPos);
                    // Label is column 10 trimmed plus column 11 minus column 12 with piDeciCan
                    // decimals; columns 11 = 10 and 12 = 2.5 with 2 decimals give "... 7.50",
                    // using the default locale's separator.
                    cNom = rdr1.getString(10).trim() + " " + fFormataVer((rdr1.getFloat(11) - rdr1.getFloat(12)),piDeciCan);
                    oCombo = new Combo(cCod, cNom);
                    if (oCombo != null) {
                        arrInci.add(oCombo);
                    }
                } while (rdr1.moveToNext());
            }
            } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            rdr1.close();
            }

            adapInc = new IncilinAdapter(getActivity(), arrInci);

            if (adapInc != null) {
                spInci.setAdapter(adapInc);
                // Position 0 selects the first row.
                spInci.setSelection(iPosSpinner);
            }
        } catch (Exception e) {
            // Any failure in the query or adapter shows one alert and leaves the spinner as it
            // was.
            Aviso("Error cargando provisiones");
        }
    }

    /**
     * Re-runs the listing query and counts rows until the count equals the parsed code; returns ""
     * when the code parses to 0 or is past the last row.
     */
    private String Seleccionado(String cInd) {
        String cRes = "";
        int iSel = StringToInteger(cInd);
        int iPos = 0;

        try {
            String cQuery = "SELECT * FROM PROVISIONES WHERE  trim(fcPrvsCli) = ?  AND fiPrvsDE = " + piDE + " AND trim(fcPrvsArt) = ?" +
                    "  AND fiPrvsPress = " + piPress + " order by fcPrvsDocum";
            Cursor rdr1 = db.rawQuery(cQuery, new String[]{pcCli.trim(), pcArt.trim()});
            try {
            if (rdr1.moveToFirst()){
                do{
                    iPos++;
                    if (iPos == iSel){
                        // Each field ends with a tab: position as 3 digits, column 5 as 4 digits
                        // (12 gives "0012"), column 6 as text, column 7 as 3 digits, column 8 as 2
                        // digits, column 9 and column 11 minus 12 through MdShared.DASENV with 5,
                        // and column 13 minus 14 as 5 digits.
                        cRes = String.format(Locale.getDefault(),"%03d", iPos) + "\t" +
                               String.format(Locale.getDefault(),"%04d", rdr1.getInt(5)) + "\t" +
                               rdr1.getString(6) + "\t" +
                               String.format(Locale.getDefault(),"%03d", rdr1.getInt(7)) + "\t" +
                               String.format(Locale.getDefault(),"%02d", rdr1.getInt(8)) + "\t" +
                               MdShared.DASENV((rdr1.getFloat(9)),5) + "\t" +
                               MdShared.DASENV((rdr1.getFloat(11) - rdr1.getFloat(12)),5) + "\t" +
                               (String.format(Locale.getDefault(),"%05d", (rdr1.getInt(13) - rdr1.getInt(14)))) + "\t";
                    }
                }while(rdr1.moveToNext());
            }
            } finally {
            rdr1.close();
            }
        }catch (Exception ex){
            // cRes is assigned in one statement, so after an error it is still "" and the caller
            // receives that with "Y".
            Aviso("Error validando provision");
        }
        return cRes;
    }

    /**
     * Non-cancelable alert whose single button closes it.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Empresa Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private int StringToInteger(String cValor) {
        int iRes = 0;
        try {
            // Commas become dots before parsing, so "007" gives 7, while "1,5" becomes "1.5",
            // fails parseInt and gives 0.
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException dn) {
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Chooses a DecimalFormat with iDeci fixed decimals and at least one integer digit; 0.5 with 3
     * gives "0.500", and rounding is half-even.
     */
    private String fFormataVer(float dNume, int iDeci) {
        String cResul = "";

        switch (iDeci) {
            case 6:
                DecimalFormat formatter6 = new DecimalFormat("#####0.000000");
                cResul = formatter6.format(dNume);
                break;
            case 5:
                DecimalFormat formatter5 = new DecimalFormat("#####0.00000");
                cResul = formatter5.format(dNume);
                break;
            case 4:
                DecimalFormat formatter4 = new DecimalFormat("#####0.0000");
                cResul = formatter4.format(dNume);
                break;
            case 3:
                DecimalFormat formatter3 = new DecimalFormat("#####0.000");
                cResul = formatter3.format(dNume);
                break;
            case 2:
                DecimalFormat formatter2 = new DecimalFormat("#####0.00");
                cResul = formatter2.format(dNume);
                break;
            case 1:
                DecimalFormat formatter1 = new DecimalFormat("#####0.0");
                cResul = formatter1.format(dNume);
                break;
            case 0:
                DecimalFormat formatter0 = new DecimalFormat("#####0");
                cResul = formatter0.format(dNume);
                break;
            default:
                DecimalFormat formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
                break;
        }

        return cResul;

    }

}
