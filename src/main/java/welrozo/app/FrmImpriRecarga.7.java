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
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmImpriRecarga extends  Activity implements ReceiveListener{

    //**************************************************
    // Declaracion de Variables Generales
    //**************************************************
    private General oGeneral;
    private Agente  oAgente;
    private GestorGeneral  gestorGEN;
    private GestorAgente   gestorAGE;
    private GestorTmpImpInv  gestorIMP;
    private GestorAlmacenTRZ  gestorALMTRZ;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private String pcShEmisor;
    private String pcShLicencia;
    private int piXXPapel;
    private boolean plSD;
    private int piXXCab;
    private int piXXLin;
    private int piXXPie;
    private int piXXCorte;
    private int piXXLibre;
    /**
     * One entry per page, up to 50 pages, filled by TestOcupa.
     */
    private final int[] piLinporPag = new int[50];
    private int piHuecoP=0;
    private int piHuecoG=0;
    private Dialog customDialog = null;
    private Handler handler = null;
    private String    pcAccion;

    //**************************************************
    // Declaración de Variables Parametros Impresion
    //**************************************************

    private boolean plUSUImpPress;
    private int     piUSUCod;
    private boolean plUSUSepCod;
    private int     piUSUDes;
    private boolean plUSUSepDes;
    private int     piUSUAgru;
    private boolean plUSUSepLog;
    private int     piUSUCan;
    private boolean plUSUSepCan;
    private int     piUSUTip;
    private boolean plUSUSepTip;
    private int     piUSUPre;
    private boolean plUSUSepPre;
    private int     piUSUDto;
    private boolean plUSUDto;
    private boolean plUSUSepDto;
    private int     piUSUImp;
    private boolean plUSUSepImp;
    private int     piUSULot;
    private int     piUSUTipAgru;
    private final String[] pcWL;
    private final int[] piWLIN;
    private String                  pcWTITU;

    /**
     * Static, so one printer instance is shared by every instance of this screen.
     */
    public static Printer mPrinter = null;
    // Soporte BT DRAVALOR LABEL
    private BluetoothPort bluetoothPort;

    // Soporte BT android a puerto PARALELO
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;

    //**************************************************
    // Metodo de Lectura de Parametros del USuario Impresion
    //**************************************************
    private void CargaParamLIN() {
        // Builds the column title line pcWTITU from the user width settings. pcWL 0 to 10 hold
        // padded column captions and 11 to 16 hold separators that are either a space or empty.
        // piWLIN holds the width taken from each caption. oGeneral and pcShLicencia must be loaded
        // first.
        try {
            //DEscr Articulo
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";
            //Tipo Agrupacion
            pcWL[3] = "U.L";
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S";
            }
            pcWL[12] = "";
            //Cantidades
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            //Segundas y retornos
            pcWL[5] = "  ";
            pcWL[6] = " ";
            //Precios
            pcWL[7] = "      " + MdShared.Repite(" ", 50);
            pcWL[14] = "";
            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            pcWL[15] = "";
            //Importe
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16] = "";
            //lote
            pcWL[10] = "    " + MdShared.Repite(" ", 50);

            //Ajustes para PJL
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und"; //Und en lugar de UL
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50); //Cantidad
            }

            //
            //
            //Recoge los campos segun los parametros
            //
            piWLIN[0] = piUSUCod; //Codigo de articulo
            // Codes printed with presentation take 4 more characters.
            if (plUSUImpPress) piWLIN[0] = piUSUCod + 4; //Codigo de articulo en presentacion

            if (plUSUSepCod) piWLIN[1] = 1; //Separador de codigo

            piWLIN[2] = piUSUDes; //Descripcion
            piWLIN[3] = piUSUAgru; //Agrupacion

            piWLIN[4] = piUSUCan; //Cantidad
            piWLIN[5] = piUSUTip; //Segundas o retornos
            if (plUSUSepTip) piWLIN[6] = 1; //Separador de segundas o retornos
            piWLIN[7] = piUSUPre; //Precio
            piWLIN[8] = piUSUDto; //Descuento
            piWLIN[9] = piUSUImp; //Importe
            piWLIN[10] = piUSULot; //LOTE

            if (plUSUSepDes) pcWL[11] = " "; //Separador de descripcion
            if (plUSUSepLog) pcWL[12] = " "; //Separador de AgrupaCod
            if (plUSUSepCan) pcWL[13] = " "; //Separador de cantidad
            if (plUSUSepPre) pcWL[14] = " "; //Separador de precio
            if (plUSUSepDto) pcWL[15] = " "; //Separador de descuento
            if (plUSUSepImp) pcWL[16] = " "; //Separador de importe

            // substring throws when a width exceeds its padded caption: 58 characters for the
            // article, 3 for the unit, 2 for segundas. The catch then shows the message and
            // pcWTITU keeps the part already built.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // Quantity width is the integer digits, the decimal separator, getDeciCan() decimals
            // and one more position. For example, 5 digits and 2 decimals take 9 characters.
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]) + pcWL[6];
            // Price adds no extra position after its decimals, unlike quantity, discount and
            // amount.
            pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            // The discount column appears only when plUSUDto is set.
            if (plUSUDto) pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            // Amount always uses 2 decimals: width, separator, 2 decimals and one more, so 7 gives
            // 11.
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //************************************************************************************************************
    //Para definir el espacio en blanco para las cabeceras y los pies en funcion a las lineas de impresion
    //************************************************************************************************************
    private void TestOcupa() {
        // Counts the header, line and footer rows of TmpImp and splits the article lines into
        // per-page counts in piLinporPag. The counters are added to, not reset, so a second call
        // adds onto the first totals.
        int x;
        int ill = 0;
        int iUltimaPag;
        int iPagG;
        float dSum = 0;
        String cTip;

        try {
            //TESTEA LAS LINEAS OCUPADAS POR CABEZERA PIE Y LINEAS DE ARTICULOS
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cTip = rdr1.getString(0);
                    if (cTip.trim().equals("C")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (cTip.trim().equals("D")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (cTip.trim().equals("F")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (cTip.trim().equals("L")) {
                        dSum = dSum + rdr1.getFloat(4);
                        piXXLin = piXXLin + 1;
                    }
                    // Footer rows count only while the running line total is nonzero. If the L
                    // rows sum to 0, or there are none, piXXPie gets nothing from this query.
                    if (dSum != 0) {
                        if (cTip.trim().equals("N")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("P")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("Q")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("R")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("S")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("T")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("U")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("V")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("X")) {
                            piXXPie = piXXPie + 1;
                        }
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            //Variable para la automatica y otra para modo grafico
            piXXCorte = 6; //Lineas Minimas de Corte de Papel
            piXXLibre = 1; //Lineas Libre Apaisado
            //Suma una linea de seguridad debajo de la leyenda final
            piHuecoP = (piXXPapel-piXXCab-piXXPie-piXXCorte) ; //solamente 6 lineas por corte y no huequecito + piXXLibre
            // Everything fits on one sheet when that room exceeds the lines plus the one free
            // line. With the figures above, 30 lines give 31, which is under 36.
            if ((piXXPapel-piXXCab-piXXPie-piXXCorte)>(piXXLin+piXXLibre)) {
                piLinporPag[0] = piXXLin + piXXLibre; //Todas las lineas jubtas
                //Un hoja
            } else {
                // Full pages reserve no footer lines, only the header, the cut and 3 more. With
                // the figures above this is 60-10-6-3 = 41.
                piHuecoG =(piXXPapel-piXXCab-piXXCorte-3); //Lee hueco en grafico
                if (pcShLicencia.trim().equals("DSG")) {
                    piHuecoG=piHuecoG-2;
                }
                // Number of full pages, by integer division. A zero piHuecoG throws, and the catch
                // below leaves piLinporPag as set so far.
                iPagG =(piXXLin + piXXLibre) / piHuecoG;
                // More lines than piHuecoP but fewer than a full page: the first page takes
                // piHuecoP and the rest goes to a second page. Example: 39 lines give 40, 40/41 =
                // 0, so pages of 36 and 4.
                if (iPagG < 1) {
                    //Dos hojas
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = ((piXXLin + piXXLibre) - piHuecoP);
                } else {
                    //Mas de dos hojas
                    for (x = 0; x<iPagG;x++) { //Coloca todos los huecos
                        // piLinporPag holds 50 entries, and more pages throw into the silent catch
                        // below.
                        piLinporPag[x] = piHuecoG;
                        ill = ill + 1;
                    }
                    iUltimaPag = ((piXXLin + piXXLibre) % piHuecoG); //Modulo de la division
                    // The last page must leave room for the footer, so a remainder above piHuecoP
                    // is split into piHuecoP plus one more page. Example: 90 lines give 91, 91/41
                    // = 2 full pages with remainder 9, and 9 is not above 36, so the pages are 41,
                    // 41 and 9.
                    if (iUltimaPag > piHuecoP) { //Entra dos lineas en la ultima
                        piLinporPag[ill] = piHuecoP;
                        piLinporPag[ill+1] = iUltimaPag-piHuecoP;
                    } else {
                        piLinporPag[ill] = iUltimaPag;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

        //**************************************************
        // Metodo de Inicializacion de Gestores BD Necesarios
        //**************************************************
        private void CargaGestores() {
            try {
                // All managers share db, so AbrirBD must succeed first.
                gestorGEN = new GestorGeneral(db);
                gestorAGE = new GestorAgente(db);
                gestorIMP = new GestorTmpImpInv(db);
                gestorALMTRZ = new GestorAlmacenTRZ(db);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
            }
        }

//**************************************************
// Metodo de Apertura BD Local y Remota
//**************************************************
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

    //**************************************************
    // Metodo de Recogida Fichero Generales
    //**************************************************
    private boolean CargaGenerales() {
        try {
            // A null from leeGeneral returns false with no message.
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral == null) {
            } else {
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }
    //**************************************************
    // Metodo de Recogida Agente de la obra
    //**************************************************
    private boolean CargaAgente() {
        try {
            // CargaGenerales must run first to supply the agent code. This sets piXXPapel, the
            // sheet length in lines that TestOcupa uses.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente == null) {
            } else {
                piXXPapel = oAgente.getLinImp();
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    //**************************************************
    // Metodo de Recogida de parametros y licencia
    //**************************************************
    public void leeParametros() {
        // The defaults are empty strings, so pcShLicencia is never null after this call.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShEmisor = prefe.getString("emisor", "");
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD", false);
    }

    //**************************************************
    // Salida del Programa
    //**************************************************
    private void Salida() {
        // Closes the printer links first, then the database, then calls finish(). The output is
        // flushed before closing so pending printer bytes are sent, and the socket closes after
        // its streams. A failure here is shown but the database still closes.
        try {
            if (bluetoothPort != null) {
                bluetoothPort.disconnect();
            }
            //Soporte Paralelo
            //Proceso Impresion
            if (mmOutputStream != null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (mmInputStream != null) {
                mmInputStream.close();
            }
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (db != null) {
            db.close();
        }
        // AbrirBD must have run first, since myBDAdapter is not checked for null.
        myBDAdapter.close();
        finish();
    }
    //**************************************************
    // Metodo de similitud ExecuteScalar
    //**************************************************
    public int ExecuteScalar(String cQuery) {
        // Returns a row count, not a value: 0 for no rows and -1 if reading fails, for example on
        // a null first column. A single row whose first column is longer than 5 characters after
        // trimming counts as 2 unless the licence is CES.
        int iNum = 0;
        int itam = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    itam = cursor.getString(0).trim().length();
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (iNum ==1 && itam > 5 && pcShLicencia.trim().equals("CES")==false) {
                iNum = 2;
            }
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }
    //**************************************************
    // Metodo que da un Aviso y sale
    //**************************************************
    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2) {
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        //título
        TextView tvTitu =(TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        //mensaje consulta
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        //mensaje consulta 2
        TextView tvMensa2 =(TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        //definimos y asociamos los layout
        LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        //mensaje texto
        tvMensa.setText(cMensaje);
        //mostrar botón de aceptar y ocultar si y no
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);
        //asociar y definir los botones
        Button btNo=(Button) customDialog.findViewById(R.id.btAceptar);
        //**************************************************
        // Definicion
        //**************************************************
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });
        customDialog.show();
        try {
            // Blocks in a nested message loop, as in DialogoAviso. It returns only if a
            // RuntimeException escapes a dispatched message, since the accept button here goes
            // through Salida instead.
            Looper.loop();
        } catch (java.lang.RuntimeException e1) {
            // No problema
        }
    }
    //**************************************************
    //Metodo para Convertir String a Integer
    //**************************************************
    private int StringToInteger(String cValor) {
        // Text that is not a whole number after trimming gives 0. The comma becomes a dot, which
        // parseInt also rejects, so 1,5 gives 0 as well. A null cValor is not caught.
        int iRes = 0;
        try {
            iRes = Integer.parseInt((cValor.trim()).replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }

    //****************************************************************
    // Funcion FormataImp para formatear en un string un float con el formato: -999999,99999
    //****************************************************************
    private String fFormataImp(Float dValor, int iDigEntero,int iDigDecimal) {
        // Formats the integer part, a comma and the decimals, with a trailing minus sign for
        // negatives. iDigEntero must be 0 to 7 and iDigDecimal 0 to 5, or substring throws.
        // Example: -1234.5 with 7 and 2 gives 1234 padded to 7 positions followed by ,50-.
        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        int iEntero = (int) dValor.intValue();
        String cEntero = String.format(Locale.getDefault(), "%7d", iEntero);
        cEntero = MdShared.RPAD(cEntero, 7);
        cEntero = cEntero.substring(0, iDigEntero).trim();
        cEntero = MdShared.LPAD(cEntero, iDigEntero);
        float dEntero = (float) iEntero;
        float dDecimal = (float) dValor - dEntero;
        // The fraction formats as 0, a separator and 5 digits under any locale separator, so
        // dropping the first 2 characters leaves just the digits.
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
        cDecimal = cDecimal.substring(2, cDecimal.length());
        cDecimal = MdShared.RPAD(cDecimal, 5);
        cDecimal = cDecimal.substring(0, iDigDecimal);
        if (lNeg) {
            cDecimal = cDecimal.trim() + "-";
        }
        String cResul = "";
        if (iDigDecimal == 0) {
            cResul = cEntero;
        } else {
            cResul = cEntero + "," + cDecimal;
        }
        return cResul;
    }
    //**************************************************
    // Metodo que da un Aviso de Programa
    //**************************************************
    public void Aviso(String cMensaje) {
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
    //**************************************************
    // Metodo de Truncado de Decimales
    //**************************************************
    public float Trunca(int numeroDecimales, float numero) {
        // Cuts toward zero and never rounds: Trunca(2, 3.147f) gives 3.14 and -3.147f gives -3.14.
        // The scaled value is cast to int, so beyond the int range it saturates.
        float dRes = (float) 0.0;
        int iMulti = 0;
        int iPor = 1;
        int iDec = (int) numeroDecimales;
        int entero;
        if (iDec == 0) {
            dRes = (int) numero;
        } else {
            for (iMulti = 0; iMulti < iDec; iMulti++) {
                iPor = iPor * 10;
            }
            entero = (int) (iPor * numero);
            dRes = (float) entero / iPor;
        }
        return dRes;
    }
    //**************************************************
    // Metodo para obtener la hora actual de telefono
    //**************************************************
    public static String getHoraActual() {
        Date ahora = new Date();
        // A new formatter on each call, since SimpleDateFormat is not thread-safe and these static
        // methods can be called from any thread.
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }
    //**************************************************
    // Metodo para obtener la fecha actual
    //**************************************************
    public static String getFechaActual() {
        //Establece fecha de telefono
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cFecha = sdf.format(new Date());
        return cFecha;
    }
    //**************************************************
    // Metodo que muestra un cuadro de dialogo
    // Con YES o NO (Lo utilizamos para la salida y que avise con pregunta
    //**************************************************
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo,boolean lParada,boolean lSalida) {
        if (lYesNo) {
            // Its only job is to throw, which unwinds the nested Looper.loop() below. It exists
            // only when lYesNo is true.
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        //título
        TextView tvTitu =(TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        //mensaje consulta
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        //mensaje consulta 2
        TextView tvMensa2 =(TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        //definimos y asociamos los layout
        LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        //mensaje texto
        tvMensa.setText(cMensaje);
        //mostrar botón de aceptar
        lybtAcep.setVisibility(View.VISIBLE);
        //asociar y definir los botones
        Button btAceptar=(Button) customDialog.findViewById(R.id.btAceptar);
        //
        Button btNo=(Button) customDialog.findViewById(R.id.btNo);
        Button btSi=(Button) customDialog.findViewById(R.id.btSi);
        if (lYesNo==false) {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }
        //
        //Color de botones
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = (LinearLayout)customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        //**************************************************
        //Definicion
        //**************************************************
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is non-null here because this button is visible only when lYesNo is
                // true.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        //**************************************************
        // Definicion
        //**************************************************
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss(); //Boton Continuar
                // Yes either continues with Bluetooth printing when pcAccion is BT or leaves the
                // screen.
                if (pcAccion.trim().trim().equals("BT")){
                    ImpresionBT();
                } else {
                    Salida();
                }
            }
        });
        //**************************************************
        // Definicion
        //**************************************************
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        });
        customDialog.show();
        if (lParada) {
            try {
                // Runs a nested message loop, so this call blocks until a RuntimeException escapes
                // a dispatched message. The No button's message makes the handler throw one, and
                // catching it returns control to the caller.
                Looper.loop();  //Espera hasta que el boton No lance la excepcion
            } catch (java.lang.RuntimeException e1) {
                // No problema
            }
        }
    }

    //**************************************************
    //Lee datos del vehiculo
    //**************************************************
    private String LeerDatosVehiculo(String cAgente) {
        String cQuery;
        String pcMatricula="";
        cQuery = "SELECT * FROM VEHICU WHERE fCVehCondu = ?";
        // cAgente is bound as a value. Only the first match is used, and columns 1 and 2 are read
        // by position in VEHICU, so the table's column order matters. Returns an empty string when
        // no vehicle matches.
        Cursor cur = db.rawQuery(cQuery, new String[]{cAgente});
        if (cur.moveToFirst())
        {
            pcMatricula = "       VEHICULO : "+cur.getString(1).trim() +" -  MATRÍCULA "+cur.getString(2);
        }
        cur.close();
        return pcMatricula;
    }

    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // Printer callbacks may arrive off the UI thread. The warnings touch views, so they run on
        // the UI thread, and the disconnect goes to a new thread to keep the UI thread free.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(6, 0, this);
        } catch (Exception e) {
            return false;
        }

        // The listener is registered only after construction succeeds. On failure false is
        // returned and mPrinter keeps its earlier value.
        mPrinter.setReceiveEventListener(this);

        return true;
    }

    private boolean runPrintReceiptSequence() {
        // Stops at the first failing step, so data is sent only when the receipt was built.
        if (!createReceiptData()) {
            return false;
        }

        if (!printData()) {
            return false;
        }

        return true;
    }

}
