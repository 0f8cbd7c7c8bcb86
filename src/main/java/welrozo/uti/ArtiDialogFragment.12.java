package welrozo.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.text.DecimalFormat;
import java.util.Locale;
import welrozo.app.R;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener  {
    private Dialog customDialog = null;
    public Articulo oArticulo;
    public Cliente oCliente;
    public SQLiteDatabase db;
    private boolean plResul;
    public General oGeneral;
    Button btAceptar;
    private Button btnProm;
    private Button btnCoe;
    private Button btnOfe;
    private Button btnDto;
    private CheckBox chkCoe;
    private CheckBox chkOfe;
    public boolean plSWFR;
    public int piDeciPre;
    public int piDeciDto;
    private float pdOfPreRES;
    private float pdPreUlt;
    private float pdCanUlt;
    private String pcFecUlt;
    public String pcPromExt, pcProvNota, pcCliPromInt, pcF10PromInt, pcUsuFUN, pcGesCAM;
    private String pcOfCla = "";
    private TextView tvTipoDto;
    private EditText etDto, etPrec;
    private Handler handler = null;
    private String pcOpci;
    public boolean plYabtnTrz = false; // Controlar que el boton ya se ha pulsado y evitar duplicar accion
    private boolean plModPre;
    public int piProm = 0;
    public String pcShLicencia;

    public interface onSubmitListener {
        void setOnSubmitListener(String cModo, PedidosLin oLPed, boolean plEsNew, boolean plSWCSB);}

            
    /**
     * Returns the price of the client's latest history row for this article and presentation, or 0
     * if there is no client or no row. It also fills pdPreUlt, pdCanUlt and pcFecUlt.
     */
    private float PreUltimo() {
        float dRes = 0;
        try {Reabre();
            if (oCliente!=null) {
                // DE and presentation are inlined as three-digit numbers (7 becomes 007). Client
                // and article codes go in as bound arguments.
                String cQuery = "SELECT fdEstPrec, fdEstCan, fcEstFecha FROM EstCli " +
                        "WHERE fcEstCli = ? AND fiEstDE = " + String.format(Locale.getDefault(), "%03d", oCliente.getDE()) + " AND fcEstArt = ? " +
                        " AND fiEstPre = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+
                        " ORDER BY fcEstFecha ASC";
                Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                // Rows come in ascending fcEstFecha order and each one overwrites the fields, so
                // the last row (the highest date as text) wins.
                if (rdr.moveToFirst()) {
                    do {
                        pdPreUlt = rdr.getFloat(0);
                        pdCanUlt = rdr.getFloat(1);
                        pcFecUlt = rdr.getString(2);
                        dRes = pdPreUlt;
                    }
                    // On error the result is 0 and plYabtnTrz is cleared so the button can be
                    // pressed again.
                    while (rdr.moveToNext()); } rdr.close(); }} catch (Exception e) {Toast.makeText(getActivity(), "PreUltimo() " +
                "" + e.getMessage(), Toast.LENGTH_LONG).show(); dRes = 0; plYabtnTrz = false;}
        return dRes;}

    /**
     * The button text is the state. "Promociones" means no promotion is active, so this opens one.
     * Any other text cancels the active promotion and restores the tariff price and a zero
     * discount.
     */
    private void Promocion()  {
            String cOpci;
            String cNEPromExt="";
            String cQuery;
            pcOpci = "0";

            try {

                if (btnProm.getText().toString().equals("Promociones")) {
                    if (pcPromExt.trim().equals("1")) {DialogoOpcion("PROMOCION", "");}

                    else {if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3,4).trim().equals("1")) { cOpci = "1"; pcOpci = cOpci;
                            PromocionII();} else {Aviso("No se gestionan promociones"); }} }

                else {
                    piProm = 0;
                    btnDto.setText("Dto(%)");
                    tvTipoDto.setText("Descuento en porcentaje");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                    etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                    etPrec.setText(MdShared.fFormataVer(BuscaTarifa(), piDeciPre));
                    // Positions 1 and 2 of pcGesCAM decide whether price and discount become
                    // editable again.
                    if (pcGesCAM.substring(1,2).trim().equals("1")) {etPrec.setEnabled(true);}
                    if (pcGesCAM.substring(2,3).trim().equals("1")) {etDto.setEnabled(true);}

                    btnProm.setText("Promociones");

                    // Offer and COE are only re-applied outside plSWFR and when there is no
                    // provider note.
                    if (!plSWFR) {
                        if (oGeneral.getFun().substring(7,8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17,18).equals("1")) {fxCOE(true);}
                        if (oGeneral.getFun().substring(6,7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16,17).equals("1")) {fxOfe(true,false);}

                        if (oGeneral.getPlus().substring(7,8).trim().equals("1") && (!plSWFR) && (oArticulo.getcVarios().trim().substring(1,2)).equals("1")) {
                            if (pcProvNota.trim().equals("")) {fxPrE(true);}

                            else {Reabre();
                                cQuery = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
                                Cursor rdr = db.rawQuery(cQuery, new String[]{pcProvNota});
                                // If several providers match, the last row's flag is kept.
                                if (rdr.moveToFirst()) {do {cNEPromExt = rdr.getString(0);} while (rdr.moveToNext());} rdr.close();
                                if (cNEPromExt.trim().equals("1")) {fxPrE(true); }}} }

                    fxImpLin(); fxMiraCOP(); PonerFoco();

                } } catch (Exception e) {Toast.makeText(getActivity(), "Promocion() " + e.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    /**
     * pcOpci is the promotion type. "0" clears it, "1"/"2" reset price and discount to zero, and
     * "3"/"4" lock the price field.
     */
    private void PromocionII() {
        String cTP = pcOpci;
        try {
            boolean plExit = false;
            String cParamEXT = this.oGeneral.getVarios().substring(29,30);
            if (cTP.trim().equals("0")) {piProm=0; } else {
                if (!plExit) {
                    // A non-numeric type parses to 0, so piProm ends as no promotion.
                    piProm = StringToInteger(cTP);
                    btnProm.setText("(X) Promociones");
                    // An active promotion excludes offers and COE, so both are unchecked and
                    // hidden.
                    chkOfe.setChecked(false); chkCoe.setChecked(false);
                    chkOfe.setVisibility(View.GONE); chkCoe.setVisibility(View.GONE); btnOfe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE); }
                if (cTP.trim().equals("3") || cTP.trim().equals("4")) {
                    // Position 29 of Varios set to "A" keeps the offer price (when an offer class
                    // exists) instead of zeroing the discount.
                    if (!cParamEXT.trim().equals("A")) {etDto.setText(MdShared.fFormataVer(0, piDeciDto));}
                    else { if (!pcOfCla.trim().equals("")) {etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));}}
                    if (cTP.trim().equals("3")) {btnDto.setText("Prom.I"); etPrec.setEnabled(false); etDto.setEnabled(false);}
                    else {btnDto.setText("Prom.%"); etPrec.setEnabled(false); etDto.setEnabled(false);}
                } else {if (cTP.trim().equals("1") && (!pcCliPromInt.trim().equals("1")) && (!plSWFR)) {Aviso("Cliente sin promociones internas"); piProm = 0; plExit = true; }
                    if (!plExit) {plModPre = true; etPrec.setText(MdShared.fFormataVer(0, piDeciPre)); btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje"); tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white)); btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        etDto.setText(MdShared.fFormataVer(0, piDeciDto)); etPrec.setEnabled(false); etDto.setEnabled(false);} }

                if ((cTP.trim().equals("1") || cTP.trim().equals("2")) && (!plExit) && pcShLicencia.trim().equals("SHE")) {DialogoTexto();}
                fxImpLin(); fxMiraCOP();
                    // The discount field was disabled just above. For types 3 and 4 it is
                    // re-enabled here, so it ends editable while the price stays locked.
                    if (cTP.trim().equals("3") || cTP.trim().equals("4")) {etDto.setFocusableInTouchMode(true);
                        etDto.setFocusable(true); etDto.setEnabled(true);} else {PonerFoco();}} } catch (Exception e) {Toast.makeText(getActivity(), "PromocionII() " + e.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    /**
     * Supports 0 to 6 decimals. Any other count formats with none. Uses the default locale
     * separator, e.g. 12.5 with 3 gives "12.500".
     */
    private static String fFormataVer(float dNume, int iDeci) {
        String cResul;

        switch (iDeci)  {
            case 0: DecimalFormat formatter0 = new DecimalFormat("#####0"); cResul = formatter0.format(dNume); break;
            case 1: DecimalFormat formatter1 = new DecimalFormat("#####0.0"); cResul = formatter1.format(dNume);  break;
            case 2: DecimalFormat formatter2 = new DecimalFormat("#####0.00"); cResul = formatter2.format(dNume);  break;
            case 3: DecimalFormat formatter3 = new DecimalFormat("#####0.000"); cResul = formatter3.format(dNume);  break;
            case 4: DecimalFormat formatter4 = new DecimalFormat("#####0.0000"); cResul = formatter4.format(dNume);  break;
            case 5: DecimalFormat formatter5 = new DecimalFormat("#####0.00000"); cResul = formatter5.format(dNume);  break;
            case 6: DecimalFormat formatter6 = new DecimalFormat("#####0.000000"); cResul = formatter6.format(dNume);  break;
            default:
                DecimalFormat formatter = new DecimalFormat("#####0"); cResul = formatter.format(dNume);}

        return cResul; }

    /**
     * Scales, rounds and scales back, e.g. 2.345 with 2 digits: 234.5 rounds to 235, giving 2.35.
     */
    private static float Redondear(float numero, int digitos) {
        int cifras = (int) Math.pow(10, digitos);
        return Math.round(cifras * numero) / (float) cifras;}

    private float StringTofloat(String cValor) {
        try {
            // A comma is taken as the decimal separator, so "1,5" gives 1.5. Unparseable text
            // gives 0.
            float dRes = Float.parseFloat(cValor.trim().replace(",", "."));
            return dRes;
        } catch (NumberFormatException e) {plYabtnTrz = false; return 0;}
    }

    private int StringToInteger(String cValor) {
        try {
            // The comma becomes a dot, so "1,5" turns into "1.5", which fails to parse and gives
            // 0.
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {plYabtnTrz = false; return 0;}
    }

    public int ExecuteScalar(String cQuery) {
        // Cuenta las filas que devuelve la consulta; -1 si falla el recorrido
        int iNum = 0;
        // An error thrown by rawQuery itself is outside the try and reaches the caller.
        Reabre();
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {do {iNum++;} while (cursor.moveToNext());}
            cursor.close();
            return iNum;
        } catch (Exception e) {plYabtnTrz = false; cursor.close(); return -1;}
    }

    /**
     * A non-cancelable notice. Closing it returns focus to the entry fields.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Empresa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {dialog.cancel(); dialog.dismiss(); PonerFoco(); } });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With lYesNo the call blocks until Yes or No is pressed, and plResul holds the answer.
     * Otherwise it returns at once.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        // cTitu: TituloDecoracion. cMensaje: mensaje alerta. cMensaje2: motivo alerta. lYesNo: lYesNo=true botones YN, lYesNo=false botón aceptar
        try {
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false); customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = customDialog.findViewById(R.id.tvTitulo); tvTitu.setText(cTitu);
            TextView tvMensa = customDialog.findViewById(R.id.tvMsj1); tvMensa.setText(cMensaje);
            TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2); tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN); LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);

            if (!lYesNo) {lybtYN.setVisibility(View.GONE); lybtAcep.setVisibility(View.VISIBLE); }

            else {lybtYN.setVisibility(View.VISIBLE);lybtAcep.setVisibility(View.GONE);}

            Button dialogBtNo = customDialog.findViewById(R.id.btNo); dialogBtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {plResul = false; handler.sendMessage(handler.obtainMessage()); customDialog.dismiss(); } });

            Button dialogBtSi = customDialog.findViewById(R.id.btSi);  dialogBtSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {plResul = true; handler.sendMessage(handler.obtainMessage()); customDialog.dismiss(); } });

            Button dialogBt = customDialog.findViewById(R.id.btAceptar); dialogBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {customDialog.dismiss(); PonerFoco(); } });


            // Consuming every key keeps the key pad from answering or dismissing the dialog.
            dialogBtNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View arg0, int arg1, KeyEvent arg2) { return true; } });

            dialogBtSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View arg0, int arg1, KeyEvent arg2) { return true; } });

            customDialog.show();

            // Espera la respuesta: el handler sale del bucle lanzando una excepcion
            if (lYesNo) {try {Looper.loop(); } catch (RuntimeException e1) {plYabtnTrz= false; customDialog.dismiss(); }} } catch (Exception e1) {plYabtnTrz= false; customDialog.dismiss(); } }

    /**
     * Blocks the calling thread in a nested Looper.loop. The handler throws on its one message to
     * break out, and the answer is read from plResul.
     */
    public boolean AvisoYN(String title, String message, Context context) {
        // set up messaging between this activity and the UI thread
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg){ throw new RuntimeException(); }

        });

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        // The result is stored before the message that unwinds the loop is posted.
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { plResul = true; handler.sendMessage(handler.obtainMessage()); } });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) {plResul = false; handler.sendMessage(handler.obtainMessage()); } });

        // Every key is swallowed, so back cannot close the dialog without an answer.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) { return true; } });

        alert.show();
        try {Looper.loop(); } catch (RuntimeException e1) {plYabtnTrz= false; }
        return plResul;
    }

    /**
     * A non-blocking notice with only an Accept button. When cMensaje2 is "LETRAGRANDE", the
     * message is shown at size 30 and the second line is left blank.
     */
    public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2) {
        // cTitu: TituloDecoracion. cMensaje: mensaje alerta. cMensaje2: motivo alerta.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false); customDialog.setContentView(R.layout.dialogo_comun);

        if (cMensaje2.trim().equals("LETRAGRANDE")) {

            TextView tvTitu = customDialog.findViewById(R.id.tvTitulo); tvTitu.setText(cTitu);
            TextView tvMensa = customDialog.findViewById(R.id.tvMsj1); tvMensa.setText(cMensaje); tvMensa.setTextSize(30);
            TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2); tvMensa2.setText("");
            LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN); LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE); lybtAcep.setVisibility(View.VISIBLE); }

        else


        {TextView tvTitu = customDialog.findViewById(R.id.tvTitulo); tvTitu.setText(cTitu);
            TextView tvMensa = customDialog.findViewById(R.id.tvMsj1); tvMensa.setText(cMensaje);
            TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2); tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN); LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE); lybtAcep.setVisibility(View.VISIBLE); }

        Button dialogBt = customDialog.findViewById(R.id.btAceptar); dialogBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {customDialog.dismiss(); PonerFoco(); } });

        customDialog.show(); }


}
