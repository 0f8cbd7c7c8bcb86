package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.Almacen;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {
    public static Printer mPrinter = null;

    private GestorBD myBDAdapter; private SQLiteDatabase db;
    private BluetoothPort bluetoothPort;
    private Dialog customDialog = null; private Agente oAgente;

    private Handler handler = null;

    InputStream mmInputStream; OutputStream mmOutputStream; BluetoothSocket mmSocket;

    private String pcShLicencia, pcShEmisor; private boolean plSD;

    private General oGeneral;
    private GestorGeneral gestorGEN; private GestorAgente gestorAGE; private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ; private GestorAlmacen gestorALM; private GestorArt gestorArt;
    private Almacen oAlmacen;

    private int piXXPapel, piXXCab, piXXCorte, piXXLin, piXXPie, piXXLibre;
    private final int[] piLinporPag = new int[50];
    private int piHuecoP = 0, piHuecoG = 0;

    // Funcion para determinar la ocupacion del informe, para paginarlo
    private void TestOcupa() {
        int iIndice = 0;
        try {
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
                    "FROM TmpImp ORDER BY fcImpTip";

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    String cTip = rdr1.getString(0);
                    if ((cTip.trim().equals("C")) || (cTip.trim().equals("D")) ||
                            (cTip.trim().equals("F")))
                        piXXCab++;
                    if (cTip.trim().equals("L"))
                        piXXLin++;
                    if ((cTip.trim().equals("N")) || (cTip.trim().equals("P")) ||
                            (cTip.trim().equals("Q")) || (cTip.trim().equals("R")) ||
                            (cTip.trim().equals("S")) || (cTip.trim().equals("T")) ||
                            (cTip.trim().equals("U")) || (cTip.trim().equals("V")) ||
                            (cTip.trim().equals("X")))
                        piXXPie++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            piXXCorte = 7;
            piXXLibre = 1;
            // Space left for detail lines on a page that also carries the footer: paper minus
            // header, footer and the fixed 7-line cut. With paper 60, header 10, footer 5 this is
            // 38.
            piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;
            // Strictly greater, so a report whose lines plus the spare line exactly fill the page
            // takes the multi-page branch. Example: 30 lines plus 1 fit in 38, so one page of 31.
            if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre)) {
                piLinporPag[0] = piXXLin + piXXLibre;
            } else {
                // Full pages carry no footer, so they hold header, cut and 3 reserved lines less.
                // With paper 60 and header 10 this gives 40.
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                int iPagG = (piXXLin + piXXLibre) / piHuecoG;
                // The total is more than the footer page holds but less than one full page.
                // Example: 39 lines become 38 on the first page and 1 on the second.
                if (iPagG < 1) {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = (piXXLin + piXXLibre) - piHuecoP;
                } else {
                    for (int x = 0; x < iPagG; x++) {
                        piLinporPag[x] = piHuecoG;
                        iIndice++;
                    }
                    // Example: 100 lines over full pages of 40 gives pages 40 and 40 and a
                    // remainder of 20. That remainder fits the footer page of 38, so it becomes
                    // the last page.
                    int iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;
                    if (iUltimaPag > piHuecoP) {
                        // A remainder that does not fit with the footer is split. Example: 39
                        // becomes 38 lines plus a final page of 1.
                        piLinporPag[iIndice] = piHuecoP;
                        piLinporPag[iIndice + 1] = iUltimaPag - piHuecoP;
                    } else {
                        piLinporPag[iIndice] = iUltimaPag;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);
            gestorArt = new GestorArt(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false both when the lookup throws and when nothing is found.
     */
    private boolean leeAlmacen(String cCodigo, int iPres, String cDos) {
        try {
            this.oAlmacen = gestorALM.leeAlmacen(cCodigo, iPres, cDos);
        } catch (Exception e) {
            return false;
        }
        return (this.oAlmacen != null) ? true : false;
    }

    // ABRIR BASE DE DATOS _________________________________________________[BASE DE DATOS]___
    public boolean AbrirBD() {
        try {
            // Abrir base de datos
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // CARGA GENERALES _________________________________________________[BASE DE DATOS]___
    private boolean CargaGenerales() {
        try {
            this.oGeneral = gestorGEN.leeGeneral();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return (this.oGeneral != null) ? true : false;
    }

    // CARGA AGENTE ______________________________________________________[BASE DE DATOS]___
    private boolean CargaAgente() {
        try {
            // Needs oGeneral, so CargaGenerales must run first.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

            if(oAgente != null)
            {
                // The agent's print line count is the paper length that TestOcupa paginates
                // against.
                piXXPapel = oAgente.getLinImp();
                return true;
            }
            else
            {
                return false;
            }

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // LEE PARAMETROS ____________________________________________________[PREFERENCIAS]___
    public void leeParametros() {
        // Missing keys give empty strings and false.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        pcShEmisor = prefe.getString("emisor", "");
        plSD = prefe.getBoolean("sdBD", false);
    }


    // SALIDA  _________________________________________________________[BASE DE DATOS]___
    private void Salida() {
        try {
            if (bluetoothPort != null)
                bluetoothPort.disconnect();

            if (!(mmOutputStream == null)) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (!(mmInputStream == null))
                mmInputStream.close();
            if (!(mmSocket == null))
                mmSocket.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (db != null)
            db.close();
        myBDAdapter.close();
        finish();
    }

    // AVISO y SALIDA _________________________________________________[DIALOGO AVISO]___
    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
        // custom dialog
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
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = customDialog.findViewById(R.id.btAceptar);

        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        // Holds the caller here after the dialog is shown. Accepting leaves through Salida, and
        // the catch absorbs the exception that ends the nested loop.
        try {
            Looper.loop();
        } catch (RuntimeException e1) {
        }
    }

    /**
     * Anything that is not a plain integer after trimming gives 0, text with a decimal separator
     * included.
     */
    private int StringToInteger(String cValor) {
        try {
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Formatea un importe con los digitos enteros y decimales indicados
    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {
        String cResul, cEntero = "", cDecimal = "", cDecimal1 = "";

        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        Object[] argsEntero = new Object[1];
        int iEntero = dValor.intValue();
        argsEntero[0] = iEntero;
        cEntero = String.format(Locale.getDefault(), "%7d", argsEntero);
        cEntero = MdShared.RPAD(cEntero, 7);
        cEntero = cEntero.substring(0, iDigEntero);
        cEntero = MdShared.LPAD(cEntero.trim(), iDigEntero);

        float dEntero = (float) iEntero;
        float dDecimal = dValor - dEntero;
        Object[] argsDecimal = new Object[1];
        argsDecimal[0] = dDecimal;
        cDecimal = String.format(Locale.getDefault(), "%.5f", argsDecimal);
        // Skips the leading "0" and the separator, whichever the locale prints. This relies on the
        // fraction being below 1.
        cDecimal1 = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5);
        cDecimal1 = cDecimal1.substring(0, iDigDecimal);

        if (lNeg) cDecimal1 = cDecimal1.trim() + "-";

        if (iDigDecimal == 0)
            cResul = cEntero;
        else
            cResul = cEntero + "," + cDecimal1;

        return cResul;
    }

    // AVISO aviso  _________________________________________________________
    public void Aviso(String cMensaje) {
        // The dialog cannot be cancelled, so only the button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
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

    // Trunca un numero al numero de decimales indicado
    public float Trunca(int numeroDecimales, float numero) {
        float dRes;
        int iMulti = 0, iPor = 1, iDec = numeroDecimales;
        if (iDec == 0) {
            dRes = (int) numero;
        } else {
            for (iMulti = 0; iMulti < iDec; iMulti++) {
                iPor = iPor * 10;
            }
            int entero = (int) (numero * iPor);
            dRes = (float) entero / (float) iPor;
        }
        return dRes;
    }

    // OBTENER HORA ________________________________________________________
    public static String getHoraActual() {
        Date ahora = new Date();
        // Uses the device's default time zone and locale.
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return formateador.format(ahora);
    }

    //_____________________________________________[FECHA ACTUAL]
    public static String getFechaActual() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    //_____________________________________________[DIALOGO AVISO INF]
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida) {

        // The throwing handler exists only in yes/no mode. Only then is the "No" button visible to
        // use it.
        if (lYesNo)
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });

        // Creación del custom Dialog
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

        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = customDialog.findViewById(R.id.btAceptar);

        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);

        if (! lYesNo) {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }
        else {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
                if (lSalida)
                    Salida();
            }
        });

        customDialog.show();

        // Esta función para el hilo actual (que a su vez
        // también es el hilo de UI)
        if (lParada)
            try {
                Looper.loop();
            } catch (RuntimeException e1) {
            }
    }

    //_____________________________________________[FIN DIALOGO AVISO INF]
    //________________________________[IMPRESORAS]_____________________[IMPRESORAS]_____________________
    // Inicialización del printer object.
    private boolean initializeObject() {
        try {
            // If construction fails, the method returns false and mPrinter keeps its previous
            // value. mPrinter is static, so it is shared by every instance of this screen.
            mPrinter = new Printer(6, 0, this);
        } catch (Exception e) {
            return false;
        }

        // Routes the printer's completion events to this activity's ReceiveListener callback.
        mPrinter.setReceiveEventListener(this);

        return true;
    }

    //_____________________________________________[RUN PRINT SEQUENCE]
    private boolean runPrintReceiptSequence() {
        // The receipt data must be built before it is sent. The first failing step stops the
        // sequence.
        if (!createReceiptData()) {
            return false;
        }
        if (!printData()) {
            return false;
        }
        return true;
    }
}
