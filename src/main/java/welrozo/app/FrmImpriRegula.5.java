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

public class FrmImpriRegula extends Activity  {
    InputStream mmInputStream;
    OutputStream mmOutputStream;
    BluetoothSocket mmSocket;
    private BluetoothPort bluetoothPort;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    private int piXXLin,piXXCab,piXXPie,piXXCorte,piXXLibre,piXXPapel;
    /**
     * Detail lines for each printed page, in page order, filled by TestOcupa.
     */
    private int [] piLinporPag = new int [50];
    private int piHuecoP=0,piHuecoG=0;
    private String pcWTITU="";
    /**
     * Column labels, paired by index with the widths in piWLIN. Entries 11 to 16 are optional
     * single-space separators.
     */
    private String [] pcWL = new String[50];
    private int [] piWLIN = new int[50];
    private String pcShLicencia;
    private Dialog customDialog = null;
    private boolean plUSUSepCod,plUSUSepDes,plUSUSepLog,plUSUSepCan,plUSUSepTip,plUSUDto,plUSUSepPre,plUSUSepDto,plUSUSepImp,plUSUImpPress;
    private int piUSUCod,piUSUDes,piUSUAgru,piUSUDto,piUSUTip,piUSUCan,piUSULot,piUSUPre,piUSUImp,piUSUTipAgru;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorTmpImpInv gestorIMP;
    private Handler handler = null;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private boolean plSD;

    private void CargaParamLIN()
    {
        try {
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11]="";
            pcWL[3] = "U.L"; if (piUSUTipAgru == 3) pcWL[3]="U.C";
            if (piUSUTipAgru == 1) pcWL[3] = "U.S";
            pcWL[12]="";
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[13]="";
            pcWL[5] = "  ";
            pcWL[6] = " ";
            pcWL[7] = "      " + MdShared.Repite(" ", 50);
            pcWL[14]="";
            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            pcWL[15]="";
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16]="";
            pcWL[10] = "    " + MdShared.Repite(" ", 50);

            // The PJL licence replaces the unit and quantity headings after the unit type choice
            // above.
            if (pcShLicencia.trim().equals("PJL")){
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }
            // The code column is 4 wider when plUSUImpPress is set. piWLIN[1] stays 0 unless a
            // separator is wanted after the code.
            piWLIN[0] = piUSUCod; if (plUSUImpPress) piWLIN[0] = piUSUCod+4;
            if (plUSUSepCod) piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip)piWLIN[6] = 1;
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;
            // Separators 11 to 16 stay empty unless their flag is set, so they add no width by
            // default.
            if (plUSUSepDes) pcWL[11]=" ";
            if (plUSUSepLog) pcWL[12]=" ";
            if (plUSUSepCan) pcWL[13]=" ";
            if (plUSUSepPre) pcWL[14]=" ";
            if (plUSUSepDto) pcWL[15]=" ";
            if (plUSUSepImp) pcWL[16]=" ";

            // Each label is cut to its configured width. Labels padded with 50 spaces allow widths
            // up to that length. The short "U.L"/"U.C"/"U.S" and "  " labels need widths of at
            // most 3 and 2; a larger width throws, and pcWTITU is left half built.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU += pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // Width is integer digits, decimal separator, decimals and one extra. With piUSUCan 5
            // and 2 decimals this is 9, exactly " Cantidad".
            pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU += pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            if (plUSUDto) pcWTITU=pcWTITU+pcWL[8].substring(0,piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            // The amount column always has 2 decimals: integer width plus 1 + 2 + 1.
            pcWTITU=pcWTITU+pcWL[9].substring(0,piWLIN[9] + 1 + 2 + 1);
            pcWTITU=pcWTITU+pcWL[16]+pcWL[10].substring(0,piWLIN[10]);
        }catch(Exception ex) {Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_LONG).show();}
    }

    private void TestOcupa(){
        String cQuery ="";
        Cursor rdr1;
        int iPagG,x,ill=0,iUltimaPag;
        try{
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()){
                do {
                    String cTip = rdr1.getString(0);
                    // The counters add to their current values, so this method expects them at
                    // zero and runs once per print. piXXPapel must already come from CargaAgente.
                    if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F")) piXXCab++;
                    if (cTip.trim().equals("L")) piXXLin++;
                    if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q") || cTip.trim().equals("R") || cTip.trim().equals("S") || cTip.trim().equals("T") || cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X")) piXXPie++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            piXXCorte=6;
            piXXLibre=1;

            // piHuecoP is the room for detail lines on a page that also carries the header, the
            // footer and the cut margin. piHuecoG is the room on a page without the footer,
            // keeping 3 spare lines. Example: paper 60, header 10, footer 8 gives piHuecoP 36 and
            // piHuecoG 41.
            piHuecoP = piXXPapel- piXXCab- piXXPie- piXXCorte;
            if (piXXPapel - piXXCab - piXXPie - piXXCorte > piXXLin+piXXLibre){
                piLinporPag[0]= piXXLin+piXXLibre;
            }else{
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                // With piHuecoG 41 and 100 lines (99 plus piXXLibre), this gives 2 full pages of
                // 41. The remaining 18 fit in piHuecoP, so the result is 41, 41, 18.
                iPagG = (piXXLin+piXXLibre) / piHuecoG;
                // Fewer lines than one footerless page: the first page keeps the footer room and
                // the overflow goes to a second page.
                if (iPagG < 1){
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;
                }else{
                    for (x = 0;x< iPagG;x++){
                        piLinporPag[x] = piHuecoG;
                        ill=ill+1;
                    }
                    iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;
                    // The last page must also hold the footer. A remainder larger than piHuecoP is
                    // split, with piHuecoP on one page and the rest on a further page.
                    if(iUltimaPag > piHuecoP){
                        piLinporPag[ill] = piHuecoP;
                        piLinporPag[ill+1] = iUltimaPag - piHuecoP;
                    }else{
                        piLinporPag[ill] = iUltimaPag;
                    }
                }
            }
        }catch(Exception ex){}
    }

    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2 ,boolean lYesNo,boolean lParada,boolean lSalida){
        // The dialog is made modal by running a nested Looper.loop(). "No" posts a message whose
        // handler throws, and that unwinds the nested loop back to the caller.
        if (lYesNo){
            // Throwing here ends the modal Looper.loop() below
            handler = new Handler(new Handler.Callback()  {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        if (!lYesNo){
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }else{
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Sí" leaves the screen through Salida instead of returning to the caller.
                customDialog.dismiss();
                Salida();
            }
        });
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                if (lSalida) Salida();
            }
        });
        customDialog.show();
        // Without lParada the call returns at once and the buttons act later.
        if (lParada) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }

    private void CargaGestores(){
        try{
            // db must already be open through AbrirBD.
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), ""+e,Toast.LENGTH_SHORT).show();
        }
    }

    public boolean AbrirBD(){
        boolean lRes = true;
        try{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes=false;
        }
        return lRes;
    }

    private boolean CargaGenerales(){
        boolean lRes = true;
        try{
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral == null) lRes = false;
        }catch(Exception ex ){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    private boolean CargaAgente(){
        boolean lRes = true;
        try{
            // CargaGenerales must have succeeded first, since oGeneral supplies the agent code.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null){
                // Printable lines per page, which TestOcupa uses to split pages.
                piXXPapel = oAgente.getLinImp();
            }else{
                lRes = false;
            }
        }catch(Exception ex ){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    public void leeParametros(){
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD",false);
    }

    private void Salida()
    {
        // The printer port and streams close first, and the output is flushed before it closes.
        // The database closes even when closing the Bluetooth side fails.
        try {
            if(bluetoothPort != null) bluetoothPort.disconnect();
            if(mmOutputStream != null ) { mmOutputStream.flush(); mmOutputStream.close(); }
            if(mmInputStream != null ) { mmInputStream.close(); }
            if(mmSocket != null ) { mmSocket.close(); }
        }catch (Exception ex){Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();}
        if(db != null)  db.close();
        // This relies on AbrirBD having created the adapter.
        myBDAdapter.close();
        finish();
    }

    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2){
        customDialog = new Dialog(FrmImpriRegula.this, R.style.Theme_Dialog_Translucent);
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
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });
        customDialog.show();
        // This blocks in a nested loop. Aceptar closes the screen through Salida.
        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

    private int StringToInteger(String cValor){
        int iRes=0;
        try{
            // Only plain integers parse. A value with a comma becomes "x.y" and yields 0, as does
            // any other unparsable text. Null is not caught.
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        } catch(NumberFormatException e){
            iRes=0;
        }
        return iRes;
    }

    /**
     * The sign goes after the decimals, and decimals are cut rather than rounded past the fifth.
     * For 12.345 with 2 decimals the decimal part is "34", or "34-" when negative. iDigEntero may
     * be at most 7 and iDigDecimal at most 5.
     */
    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal )
    {
        String cEntero,cDecimal,cDecimal1,cResul;
        float dEntero;
        boolean lNeg=false;
        if (dValor < 0) {lNeg = true;dValor=0-dValor;}
        int iEntero = dValor.intValue();
        cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d",iEntero),7).substring(0,iDigEntero).trim(),iDigEntero);
        dEntero = (float)iEntero;
        float dDecimal=(dValor-dEntero);
        cDecimal = String.format(Locale.getDefault(), "%.5f",dDecimal);
        // Skips the leading "0" and the locale's decimal separator from the "%.5f" text.
        cDecimal1 = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5).substring(0,iDigDecimal);
        if (lNeg) cDecimal1 = cDecimal1.trim() +'-';
        if (iDigDecimal == 0){
            cResul = cEntero;
        }else{
            cResul = cEntero + ',' + cDecimal1;
        }
        return cResul;
    }

    /**
     * Unlike DialogoAviso this does not block. The caller continues right after show().
     */
    public void Aviso(String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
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
     * This cuts toward zero: Trunca(2, 3.149f) gives 3.14 and Trunca(2, -1.239f) gives -1.23.
     * Large values times 10^n saturate at the int limits.
     */
    public float Trunca(int numeroDecimales, float numero ){
        float dRes;
        int i, entero;
        int iDec=numeroDecimales;
        int iPor=1;
        if (iDec == 0){
            entero = (int)numero;
            dRes=(float)entero;
        }else{
            for (i=0;i<iDec;i++) iPor*=10;
            entero = (int)(numero*iPor);
            dRes = (float)entero/iPor;
        }
        return dRes;
    }

    public static String getHoraActual(){
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }

    public static String getFechaActual(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
        String cFecha=sdf.format(new Date());
        return cFecha;
    }


}
