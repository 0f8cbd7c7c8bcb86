package welrozo.app;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Screen that prints the recharge listing. The printing here goes to a Bluetooth output stream as
 * fixed 60-character lines.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener {

    /**
     * The printing task writes every line to mmOutputStream. After a failed write it calls connect
     * on mmSocket, so both must be set before the task runs.
     */
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;

    /**
     * Error state filled by the printing task. While pcERROR_MENS is not blank, any later run of
     * the task returns before sending anything.
     */
    private Integer piERROR_CODE=0;
    private String pcERROR_MENS="";

    private  boolean plEmpieza =false;
    private  boolean plImprimiendo =false;

    private String     pcWTITU;
    /**
     * piRetardoBT is waited before the first line and again before the final paper feed. A zero
     * piRetardoBTli skips the wait after each line.
     */
    private int piRetardoBT;
    private int piRetardoBTli;
    /**
     * piXXPapel is compared with line counts and fed as a line count at the end, so both values
     * are numbers of lines.
     */
    private int piXXPapel;
    private int piXXCorte;
    /**
     * Pairs per column: the even entry is the column width, and a non-zero odd entry after it adds
     * one separating space. 0/1 code, 2/3 name, 4/5 Deposito, 6/7 Agrupación, 8/9 Reposición,
     * 10/11 Tarifa, 12/13 Importe, 14/15 Unidades.
     */
    private final int[] piWLIN;
    private  String pcTXTCAB1;
    private  String pcTXTCAB2;
    private  String pcTXTCAB3;
    private  String pcTXTCAB4;
    private  String pcTXTCAB5;
    private String pcShEmisor;
    private String pcShLicencia;
    private int		piAge;
    private String	pcFechaRecarga;
    private String	pcHoraRecarga;
    /**
     * Each flag shows its column only when it is "1": pcIDes the name, pcIExi Deposito, pcIAgr
     * Agrupación, pcIRes Reposición, pcITar Tarifa, pcIImp Importe, pcIUnd Unidades.
     */
    private String pcIDes;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcIExi;
    /**
     * Only the value "Logistica" makes the Agrupación column add up into TOTAL BULTOS.
     */
    private String pcAgru;

    //Para las impresiones
    int piRecarga;

    // Sends the recharge listing to the Bluetooth printer, line by line
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

            private GestorBD myBBTAdapter;
            private SQLiteDatabase dbT;

            @Override
            protected Integer doInBackground(String... params) {

                boolean lEntro=false;
                myBBTAdapter = new GestorBD(getApplicationContext());
                dbT = myBBTAdapter.getWritableDatabase();

                String c1;

                try {

                    // A message left by an earlier failed run makes this return before anything is
                    // sent, until pcERROR_MENS is cleared.
                    if (!pcERROR_MENS.trim().equals(""))
                    {
                        return null;
                    }

                    Retardo(piRetardoBT);

                    float dSumSig = 0;
                    int iLin = 0;
                    int iBultos = 0;

                    int iPag=0;

                    int iRegLeido = 0;
                    boolean lInicio = true;
                    boolean lYa = false;
                    String cQuery;
                    String cAviso = "";

                    CargaCABEBT();

                    // Column indexes used below: 0 fcImpTip, 1 fiImpLin, 2 fcImpCond, 3 fcImpTx, 4
                    // fcImpT1, 5 fcImpT2, 6 fcImpT4, 7 fcImpT5, 8 fcImpT6, 9 fcImpT7, 10 fcImpT8,
                    // 11 fcImpT9, 12 fdImpo. Adding a column anywhere but the end shifts every
                    // getString index. Rows come as L, M, T, then TZ by string order, each group
                    // by fiImpLin.
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' OR TmpImp.fcImpTip = 'T'ORDER BY fcImpTip, fiImpLin";

                    iLin = 0;
                    String cLineae = "";

                    Cursor rdr1;

                    rdr1 = dbT.rawQuery(cQuery, null);

                    if (rdr1.moveToFirst()) {

                        do {

                            // Only the first row prints this header; later pages get theirs from
                            // the page break below.
                            if (lInicio)
                            {
                                lInicio = false;
                                iPag++;

                                // These licences start each page with two blank 60-character
                                // lines, counted in iLin.
                                if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                                    c1 = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(c1.getBytes());
                                    c1 = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(c1.getBytes());
                                    iLin += 2;
                                }

                                // DSG prints each non-blank extra header text on its own line; a
                                // blank one takes no line.
                                if (pcShLicencia.trim().equals("DSG")) {
                                    if (!pcTXTCAB1.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB1, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }

                                    if (!pcTXTCAB2.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB2, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }

                                    if (!pcTXTCAB3.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB3, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }

                                    if (!pcTXTCAB4.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB4, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }

                                    if (!pcTXTCAB5.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB5, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }
                                }

                                // With a three-character emisor this header is exactly 60
                                // characters: 20 for the listing, 9 spaces, 11 for the agent, 9
                                // spaces and 11 for the emisor. %03d turns 7 into 007.
                                c1 = "LISTADO RECARGA(" + String.format(Locale.getDefault(),"%03d",piRecarga) + ")";
                                c1 += MdShared.Repite(" ",9);
                                c1 += "Agente(" + String.format(Locale.getDefault(),"%03d",piAge) + ")";

                                c1 += MdShared.Repite(" ",9);
                                c1 += "Emisor(" + pcShEmisor + ")";

                                c1 = MdShared.LPAD(c1, 60);
                                mmOutputStream.write(c1.getBytes());
                                iLin++;

                                c1 = "Fecha :" + pcFechaRecarga.trim() + "  ";

                                // Licence COR leaves the hour out on the first page only.
                                if (!pcShLicencia.trim().equals("COR"))
                                {
                                   c1+=pcHoraRecarga.trim();
                                }

                                c1+= "  PAG :";

                                // "%3d" keeps the page number three wide, so page 2 prints as "
                                // 2".
                                c1+=String.format(Locale.getDefault(), "%3d", iPag);

                                c1=MdShared.LPAD(c1,60);

                                // Keep the write between pSUBRASI and pSUBRANO.
                                pSUBRASI();

                                mmOutputStream.write(c1.getBytes());

                                pSUBRANO();
                                iLin++;

                                c1 = pcWTITU;

                                // Here the title is cut or padded to exactly 60 so it counts as
                                // one line.
                                if (c1.length() > 60) {
                                    c1 = c1.substring(0, 60);
                                } else {
                                    c1 = MdShared.RPAD(c1, 60);
                                }

                                pSUBRASI();

                                mmOutputStream.write(c1.getBytes());

                                pSUBRANO();
                                iLin++;

                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                            }

                            String cNombre = "";

                            // The "ces" and "TZ" tests are on column 2, fcImpCond, not on
                            // fcImpTip. A "ces" row prints only fcImpTx in 30 characters, with
                            // LPAD when fiImpLin is 2 and RPAD otherwise. It skips the column
                            // layout below but still counts a line and adds fdImpo.
                            if (rdr1.getString(2).trim().equals("ces"))
                            {
                                if (rdr1.getInt(1) != 2)
                                {
                                    // Keep the write between pDOBLESI and pDOBLENO.
                                    pDOBLESI();
                                    c1 = rdr1.getString(3);
                                    c1 = MdShared.RPAD(c1, 30);
                                    mmOutputStream.write(c1.getBytes());
                                    pDOBLENO();
                                }
                                else
                                {
                                    pDOBLESI();
                                    c1 = rdr1.getString(3);
                                    c1 = MdShared.LPAD(c1, 30);
                                    mmOutputStream.write(c1.getBytes());
                                    pDOBLENO();
                                }
                            }
                            else
                            {
                                //----------------------------------------------------- CUERPO-------------------------------------
                                //Cuerpo principal cod articulo...
                                if (piWLIN[0] != 0) {
                                    c1 = rdr1.getString(4).trim();
                                    if (c1.length() > piWLIN[0]) {
                                        c1 = c1.substring(0, piWLIN[0]);
                                    } else {
                                        c1 = MdShared.RPAD(c1, piWLIN[0]);
                                    }
                                } else {
                                    // A zero width at piWLIN[0] leaves the code column out rather
                                    // than blank.
                                    c1 = "";
                                }
                                if (piWLIN[1] != 0) {
                                    c1 += " ";
                                }

                                //Nombre
                                if (rdr1.getString(2).trim().equals("TZ"))
                                {

                                    // TZ rows keep the code column as spaces of the same width so
                                    // their text lines up under the name. cLineae is only scratch
                                    // here and is replaced before the write.
                                    if (piWLIN[0] != 0) {
                                        c1 = MdShared.Repite(" ", piWLIN[0]);
                                    } else {
                                        c1 = "";
                                    }
                                    if (piWLIN[1] != 0) {
                                        c1 += " ";
                                    }

                                    cLineae="";

                                    // Built from columns 4, 5, 10 and 11 under the labels Cad,
                                    // Con, Env and Fab. An empty value leaves its label out, and
                                    // the result is cut or padded to piWLIN[2].
                                    if (!rdr1.getString(4).trim().equals("")) {
                                        cLineae += " Cad:" + rdr1.getString(4).trim();
                                    }
                                    if (!rdr1.getString(5).trim().equals("")) {
                                        cLineae += " Con:" + rdr1.getString(5).trim();
                                    }
                                    if (!rdr1.getString(10).trim().equals("")) {
                                        cLineae += " Env:" + rdr1.getString(10).trim();
                                    }
                                    if (!rdr1.getString(11).trim().equals("")) {
                                        cLineae += " Fab:" + rdr1.getString(11).trim();
                                    }

                                    if (cLineae.length() > piWLIN[2]) {
                                        cNombre = cLineae.substring(0, piWLIN[2]);
                                    } else {
                                        cNombre = MdShared.RPAD(cLineae, piWLIN[2]);
                                    }

                                    if (piWLIN[3] != 0) {
                                        cNombre += " ";
                                    }
                                }
                                else
                                {
                                    // Unless pcIDes is "1", cNombre stays empty on other rows and
                                    // the name takes no width at all.
                                    if (pcIDes.trim().equals("1"))
                                    {
                                        cNombre = rdr1.getString(5).trim();
                                        if (cNombre.length() > piWLIN[2]) {
                                            cNombre = cNombre.substring(0, piWLIN[2]);
                                        } else {
                                            cNombre = MdShared.RPAD(cNombre, piWLIN[2]);
                                        }
                                        if (piWLIN[3] != 0) {
                                            cNombre += " ";
                                        }
                                    }
                                }
                            }
                            //Finalizado con el cuerpo

                            //----------------------------------------------------------- Pié del cuerpo -------------------------

                            if (!rdr1.getString(2).trim().equals("ces"))
                            {
                                String cLinea;

                                // The CES layout differs from the other branch only in column
                                // order (Agrupación before Deposito), in the two spaces put before
                                // fcImpTx, and in the cut to 60 made here.
                                if (pcShLicencia.trim().equals("CES")) {
                                    //Deposito
                                    String cDeposito = "";
                                    if (pcIExi.trim().equals("1"))
                                    {
                                        cDeposito = rdr1.getString(6).trim();
                                        if (cDeposito.length() > piWLIN[4]) {
                                            cDeposito = cDeposito.substring(0, piWLIN[4]);
                                        } else {
                                            cDeposito = MdShared.LPAD(cDeposito, piWLIN[4]);
                                        }
                                        if (piWLIN[5] != 0) {
                                            cDeposito += " ";
                                        }
                                    }

                                    //Agrupación
                                    String cAgrupa = "";
                                    if (pcIAgr.trim().equals("1"))
                                    {
                                        cAgrupa = rdr1.getString(8).trim();
                                        if (cAgrupa.length() > piWLIN[6]) {
                                            cAgrupa = cAgrupa.substring(0, piWLIN[6]);
                                        } else {
                                            cAgrupa = MdShared.LPAD(cAgrupa, piWLIN[6]);
                                        }
                                        if (piWLIN[7] != 0) {
                                            cAgrupa += " ";
                                        }

                                        //Esto es para luego el calculo de bultos
                                        if (!cAgrupa.trim().equals("")) {
                                            if (pcAgru.trim().equals("Logistica")) {
                                                //Sumo el datos de los bultos
                                                if (!rdr1.getString(2).trim().equals("TZ")) {
                                                    // cAgrupa was already cut to piWLIN[6] before
                                                    // parsing, so with width 3 a value of 1234 adds 123.
                                                    // A value that is not an integer throws
                                                    // NumberFormatException, which ends the listing with
                                                    // error code 8. TZ rows never add.
                                                    iBultos = iBultos + Integer.parseInt(cAgrupa.trim());
                                                }
                                            }
                                        }
                                    }

                                    //Reposición
                                    String cReposicion = "";
                                    if (pcIRes.trim().equals("1"))
                                    {
                                        cReposicion = rdr1.getString(9).trim();
                                        if (cReposicion.length() > piWLIN[8]) {
                                            cReposicion = cReposicion.substring(0, piWLIN[8]);
                                        } else {
                                            cReposicion = MdShared.LPAD(cReposicion, piWLIN[8]);
                                        }
                                        if (piWLIN[9] != 0) {
                                            cReposicion += " ";
                                        }
                                    }

                                    //Tarifa
                                    String cTarifa = "";
                                    if (pcITar.trim().equals("1"))
                                    {
                                        cTarifa = rdr1.getString(10).trim();
                                        if (cTarifa.length() > piWLIN[10]) {
                                            cTarifa = cTarifa.substring(0, piWLIN[10]);
                                        } else {
                                            cTarifa = MdShared.LPAD(cTarifa, piWLIN[10]);
                                        }
                                        if (piWLIN[11] != 0) {
                                            cTarifa += " ";
                                        }
                                    }

                                    //Importe
                                    String cImporte = "";
                                    if (pcIImp.trim().equals("1"))
                                    {
                                        cImporte = rdr1.getString(11).trim();
                                        if (cImporte.length() > piWLIN[12]) {
                                            cImporte = cImporte.substring(0, piWLIN[12]);
                                        } else {
                                            cImporte = MdShared.LPAD(cImporte, piWLIN[12]);
                                        }
                                        if (piWLIN[13] != 0) {
                                            cImporte += " ";
                                        }
                                    }

                                    //Unidades
                                    String cUnidades = "";
                                    if (pcIUnd.trim().equals("1"))
                                    {
                                        cUnidades = rdr1.getString(7).trim();
                                        if (cUnidades.length() > piWLIN[14]) {
                                            cUnidades = cUnidades.substring(0, piWLIN[14]);
                                        } else {
                                            cUnidades = MdShared.LPAD(cUnidades, piWLIN[14]);
                                        }
                                        if (piWLIN[15] != 0) {
                                            cUnidades += " ";
                                        }
                                    }

                                    String cTexto = "";
                                    if (!rdr1.getString(3).trim().equals("")) {
                                        cTexto = "  " + rdr1.getString(3).trim();
                                    }

                                    cLinea = cAviso + c1 + cNombre + cAgrupa + cDeposito + cReposicion + cTarifa + cImporte + cUnidades + cTexto;

                                    if (cLinea.length() > 60) {
                                        cLinea = cLinea.substring(0, 60);
                                    }
                                } else {
                                    //Deposito
                                    String cDeposito = "";
                                    if (pcIExi.trim().equals("1")) {
                                        cDeposito = rdr1.getString(6).trim();
                                        if (cDeposito.length() > piWLIN[4]) {
                                            cDeposito = cDeposito.substring(0, piWLIN[4]);
                                        } else {
                                            cDeposito = MdShared.LPAD(cDeposito, piWLIN[4]);
                                        }
                                        if (piWLIN[5] != 0) {
                                            cDeposito += " ";
                                        }
                                    }

                                    //Agrupación
                                    String cAgrupa = "";
                                    if (pcIAgr.trim().equals("1")) {
                                        cAgrupa = rdr1.getString(8).trim();
                                        if (cAgrupa.length() > piWLIN[6]) {
                                            cAgrupa = cAgrupa.substring(0, piWLIN[6]);
                                        } else {
                                            cAgrupa = MdShared.LPAD(cAgrupa, piWLIN[6]);
                                        }
                                        if (piWLIN[7] != 0) {
                                            cAgrupa += " ";
                                        }

                                        //Esto es para luego el calculo de bultos
                                        if (!cAgrupa.trim().equals("")) {
                                            if (pcAgru.trim().equals("Logistica")) {
                                                //Sumo el datos de los bultos
                                                if (!rdr1.getString(2).trim().equals("TZ")) {
                                                    iBultos = iBultos + Integer.parseInt(cAgrupa.trim());
                                                }
                                            }
                                        }
                                    }

                                    //Reposición
                                    String cReposicion = "";
                                    if (pcIRes.trim().equals("1")) {
                                        cReposicion = rdr1.getString(9).trim();
                                        if (cReposicion.length() > piWLIN[8]) {
                                            cReposicion = cReposicion.substring(0, piWLIN[8]);
                                        } else {
                                            cReposicion = MdShared.LPAD(cReposicion, piWLIN[8]);
                                        }
                                        if (piWLIN[9] != 0) {
                                            cReposicion += " ";
                                        }
                                    }

                                    //Tarifa
                                    String cTarifa = "";
                                    if (pcITar.trim().equals("1")) {
                                        cTarifa = rdr1.getString(10).trim();
                                        if (cTarifa.length() > piWLIN[10]) {
                                            cTarifa = cTarifa.substring(0, piWLIN[10]);
                                        } else {
                                            cTarifa = MdShared.LPAD(cTarifa, piWLIN[10]);
                                        }
                                        if (piWLIN[11] != 0) {
                                            cTarifa += " ";
                                        }
                                    }

                                    //Importe
                                    String cImporte = "";
                                    if (pcIImp.trim().equals("1")) {
                                        cImporte = rdr1.getString(11).trim();
                                        if (cImporte.length() > piWLIN[12]) {
                                            cImporte = cImporte.substring(0, piWLIN[12]);
                                        } else {
                                            cImporte = MdShared.LPAD(cImporte, piWLIN[12]);
                                        }
                                        if (piWLIN[13] != 0) {
                                            cImporte += " ";
                                        }
                                    }

                                    //Unidades
                                    String cUnidades = "";
                                    if (pcIUnd.trim().equals("1")) {
                                        cUnidades = rdr1.getString(7).trim();
                                        if (cUnidades.length() > piWLIN[14]) {
                                            cUnidades = cUnidades.substring(0, piWLIN[14]);
                                        } else {
                                            cUnidades = MdShared.LPAD(cUnidades, piWLIN[14]);
                                        }
                                        if (piWLIN[15] != 0) {
                                            cUnidades += " ";
                                        }
                                    }

                                    String cTexto = "";
                                    if (!rdr1.getString(3).trim().equals("")) {
                                        cTexto = rdr1.getString(3).trim();
                                    }

                                    cLinea = cAviso + c1 + cNombre + cDeposito + cAgrupa + cReposicion + cTarifa + cImporte + cUnidades + cTexto;
                                }

                                //---------------------------------------------------------------------------------------

                                if (cLinea.length() > 60) {
                                    cLineae = cLinea.substring(0, 60);
                                }else{
                                    // cLinea is at most 60 here, so the count is never negative;
                                    // 42 characters get 18 spaces.
                                    if(cNombre.trim().equals("")){
                                        int iLintam=cLinea.length();
                                        cLineae = cLinea + MdShared.Repite(" ", 60 - iLintam);
                                    }else {
                                        cLineae = MdShared.RPAD(cLinea, 60);
                                    }
                                }

                                try {
                                    // No line separator is written. Each record is brought to 60
                                    // characters and counted as one line in iLin. getBytes uses
                                    // the default charset, so an accented letter may take more
                                    // than one byte.
                                    mmOutputStream.write(cLineae.getBytes());
                                    // Holds the fiImpLin of the last row written without error. It
                                    // is still 0 if the first write fails, and the search then
                                    // looks for -3.
                                    iRegLeido = rdr1.getInt(1);
                                    cAviso = "";
                                } catch (Exception e) {
                                    // On a write error, reconnect and reposition the cursor near the last row sent
                                    cAviso = "Reconnect";
                                    // cAviso is put in front of the next line built and cleared
                                    // once a write succeeds. That line is still limited to 60
                                    // characters, so its tail is lost. A failure in connect or in
                                    // the new query ends the listing through the outer handlers.
                                    mmSocket.connect();
                                    rdr1.close();
                                    rdr1 = dbT.rawQuery(cQuery, null);
                                    if (rdr1.moveToFirst()) {
                                        do {
                                            // The loop test calls moveToNext before it checks lYa,
                                            // so the cursor stops one row past the match, and the
                                            // outer moveToNext adds another. Take consecutive
                                            // fiImpLin with 10 as the last row sent: the match is
                                            // 7 and printing resumes at 9, so rows 9 and 10 go out
                                            // again. The first row in query order with that
                                            // fiImpLin is used, whatever its fcImpTip. If no row
                                            // matches, the cursor is left past the last row.
                                            if (rdr1.getInt(1) == iRegLeido - 3) {
                                                lYa = true;
                                            }
                                        } while (rdr1.moveToNext() && !lYa);
                                    }
                                }
                            }
                            //------------------------------

                            // After repositioning the cursor, the line is not counted again
                            if (!lYa) {

                                iLin++;

                                // Every row not skipped after a reconnect adds fdImpo, "ces" and
                                // TZ rows included.
                                dSumSig = dSumSig + rdr1.getFloat(12);

                                //--- retardos
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                //---

                                int iTotal = piXXPapel - piXXCorte - 3;

                                // The page body is piXXPapel minus piXXCorte minus 3. With 70 and
                                // 5 that gives 62, or 60 for DSG, and the break comes when iLin
                                // reaches 63 (or 61).
                                if (pcShLicencia.trim().equals("DSG")) {
                                    iTotal -= 2;
                                }


                                // iLin is reset before the new header. The lines skipped and the
                                // Suma y Sigue line are not counted toward the next page; only the
                                // header lines are.
                                if (iLin > iTotal) {
                                    iLin = 0;
                                    iPag++;


                                    //-----------------
                                    if (dSumSig != 0) {

                                        lEntro = false;
                                        if (rdr1.getString(2).trim().equals("ces")) {
                                            lEntro = true;
                                        }

                                        // On a "ces" row the running total is not printed, yet the
                                        // shorter skip used for a non-zero total still applies.
                                        if (!lEntro) {
                                            c1 = MdShared.LPAD(" Suma y Sigue " + fFormataImp(dSumSig, 5, 2), 60);
                                            mmOutputStream.write(c1.getBytes());
                                        }
                                        // With a running total, one line fewer is skipped than in
                                        // the zero case, which leaves room for the Suma y Sigue
                                        // line. DSG always skips two more.
                                        if (pcShLicencia.trim().equals("DSG")) {
                                            pSALTA(piXXCorte + 4);
                                        } else
                                            {
                                            pSALTA(piXXCorte + 2);
                                        }
                                    } else
                                        {
                                        if (pcShLicencia.trim().equals("DSG")) {
                                            pSALTA(piXXCorte + 5);
                                        } else
                                            {
                                            pSALTA(piXXCorte + 3);
                                        }
                                    }

                                    if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
                                    {
                                        c1 = MdShared.Repite(" ", 60);
                                        mmOutputStream.write(c1.getBytes());
                                        c1 = MdShared.Repite(" ", 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin += 2;
                                    }

                                    if (pcShLicencia.trim().equals("DSG")) {
                                        if (!pcTXTCAB1.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB1, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }

                                        if (!pcTXTCAB2.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB2, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }

                                        if (!pcTXTCAB3.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB3, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }

                                        if (!pcTXTCAB4.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB4, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }

                                        if (!pcTXTCAB5.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB5, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }
                                    }



                                    // 20 spaces, a 20-character title for a three-digit number,
                                    // and 20 spaces make exactly 60; a number above 999 makes it
                                    // longer. Later pages carry only this title and always include
                                    // the hour, unlike the first page.
                                    c1 = MdShared.Repite(" ",20) + "LISTADO RECARGA(" + String.format(Locale.getDefault(),"%03d",piRecarga) + ")" + MdShared.Repite(" ",20);
                                    mmOutputStream.write(c1.getBytes());

                                    iLin++;

                                    c1 = "Fecha :" + pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim() + "  ";
                                    c1 += "PAG :" + String.format(Locale.getDefault(), "%3d", iPag);
                                    c1 = MdShared.LPAD(c1, 60);

                                    pSUBRASI();

                                    mmOutputStream.write(c1.getBytes());

                                    pSUBRANO();
                                    iLin++;

                                    c1 = pcWTITU;

                                    pSUBRASI();

                                    mmOutputStream.write(c1.getBytes());

                                    pSUBRANO();
                                    iLin++;

                                    //--- retardos
                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                    //---
                                }
                            }
                            lYa = false;
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();

                    // Totals print only when the sum is non-zero and the licence is not CES. TOTAL
                    // BULTOS prints only when pcAgru is "Logistica".
                    if (dSumSig != 0)
                    {

                        if (!pcShLicencia.trim().equals("CES"))
                        {
                            if (pcAgru.trim().equals("Logistica")){
                                c1 = MdShared.RPAD("TOTAL BULTOS   " + iBultos, 60);
                                mmOutputStream.write(c1.getBytes());
                                iLin++;
                            }

                            c1 = MdShared.LPAD(" TOTAL RECARGA " + fFormataImp(dSumSig, 5, 2), 60);
                            mmOutputStream.write(c1.getBytes());
                            iLin++;

                        }
                    }

                    //--- retardos
                    Retardo(piRetardoBT);
                    //---

                    pSALTAFINAL(piXXPapel - iLin);
                    // The final feed above passes the lines left on the current page, e.g. 70 - 25
                    // = 45. Both flags are set only once the whole listing has been sent; an
                    // exception leaves them unchanged.
                    plEmpieza=true;
                    plImprimiendo =true;
                    return null;

                } catch (NullPointerException e) {
                    // NullPointerException gives code 7 and any other exception code 8. The task
                    // returns null either way, so callers must read piERROR_CODE and pcERROR_MENS.
                    piERROR_CODE = 7;
                    pcERROR_MENS = "Imprimiendo " + e.getMessage();
                } catch (Exception e) {
                    piERROR_CODE = 8;
                    pcERROR_MENS = "Imprimiendo " + e.getMessage();
                }
                return null;
            }
        }

}
