package welrozo.app;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.io.File;
import welrozo.beans.MdShared;

/**
 * Prints the inventory listing on an Epson printer from the TmpImp rows. Each body line is fixed
 * at 40 characters, and each column can be switched on by its pcI* flag being "1".
 */
public class FrmImpriInven extends Activity implements ReceiveListener {
    /**
     * Column layout in pairs. Even indexes 0 to 14 are column widths, and a nonzero odd index adds
     * one space after the column before it. At least 16 entries are read.
     */
    private final int[] piWLIN;
    /**
     * Static, so it is shared by every instance. All printing methods return false or do nothing
     * while it is null.
     */
    public static Printer mPrinter = null;
    private String pcIImp;
    private String pcIUnd;
    private String pcITar;
    private String pcIRes;
    private String pcIAgr;
    private String pcIExi;
    private String pcIDes;
    private String pcWTITU;
    /**
     * Prefixed to the next line built. It is set to "Reconnect" after a failed send and cleared
     * after a successful one.
     */
    private String pcAdemas = "";
    private int piRetardoBTli;
    private String pcDirEpson;
    BluetoothSocket mmSocket;
    private int piUSUImp;
    private SQLiteDatabase db;

    /**
     * Queues the logo, header, body lines, total and cut into the printer buffer without sending
     * them. Any exception clears the buffer so a half-built receipt is not sent later, and the
     * method returns false.
     */
    private boolean createReceiptData() {
        String strLoT = "LOTE:";
        String strCAD = " Cad:";
        String strCONSU = " Con:";
        String strEnv = " Env:";
        String strFab = " Fab:";
        String path = MdShared.FormaPathLOGO(getApplicationContext());
        File filePath = new File(path, "logo.bmp");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Null when the logo file is missing or cannot be decoded, in which case the receipt
        // starts without an image.
        Bitmap bmp = BitmapFactory.decodeFile ( filePath.getAbsolutePath(), options );
        StringBuilder textData = new StringBuilder();
        int fiImpLin = 0;
        int fiImpLinAnt = 0;
        float fdAcum = (float) 0.00;
        boolean bImpri = false;
        boolean bPrima=true;

        Cursor cursor;
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign ( Printer.ALIGN_CENTER );
            if (bmp != null)
            {
                mPrinter.addImage ( bmp, 0, 0,
                                    bmp.getWidth (),
                                    bmp.getHeight (),
                                    Printer.COLOR_1,
                                    Printer.MODE_MONO,
                                    Printer.HALFTONE_DITHER,
                                    Printer.PARAM_DEFAULT,
                                    Printer.COMPRESS_AUTO );
            }
            mPrinter.addTextAlign ( Printer.ALIGN_LEFT );
            mPrinter.addFeedLine ( 1 );
            CargaCABEBTEpson();
            bImpri = false;
                    // Columns by index: 2 fcImpCond, 3 fcImpTx, 4 fcImpT1, 5 fcImpT2, 6 fcImpT4, 7
                    // fcImpT5, 8 fcImpT6, 9 fcImpT7, 10 fcImpT8, 11 fcImpT9, 12 fdImpo. All
                    // getString/getInt indexes below depend on this order.
                    cursor = db.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "
                    + "FROM TmpImp "
                    + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
                    + "ORDER BY fcImpTip, fiImpLin", null);
            if ( cursor.moveToFirst() ) {
                do {
                    //  Cabecera del listado antes de la primera fila
                    if ( bPrima ){
                        bPrima=false;
                        // 15 spaces, an 18-character title and 15 spaces make 48 characters,
                        // unlike the 40-character body lines.
                        String lcDescri = MdShared.Repite ( " ", 15 ) + "LISTADO INVENTARIO"
                                + MdShared.Repite ( " ", 15 );
                        textData.append ( lcDescri + "\n" );
                        fiImpLin = fiImpLin + 1;
                        lcDescri = "Fecha :" + getFechaActual () + "  " + getHoraActual ();
                        // Left-padded to 39 plus a trailing space gives 40 characters. The ruling
                        // lines are 1 + 38 + 1 = 40 as well.
                        lcDescri = MdShared.LPAD ( lcDescri, 39 ) + " ";
                        textData.append ( lcDescri + "\n" );
                        fiImpLin = fiImpLin + 1;
                        lcDescri = pcWTITU;
                        textData.append (" "+ MdShared.Repite ( "-", 38 )+" " + "\n" );
                        textData.append ( lcDescri + "\n" );
                        textData.append( " "+ MdShared.Repite ( "-", 38 )+" " + "\n" );
                        fiImpLin = fiImpLin + 1;
                        if (piRetardoBTli != 0) {
                            Retardo ( piRetardoBTli );
                        }

                        // The header is sent only once the first row exists, so an empty query
                        // prints just the logo and cut.
                        mPrinter.addText ( textData.toString () );
                        textData.delete ( 0, textData.length () );
                    }

                    String fcImpTipO = "";
                    String fcImpT1 = "";
                    String fcImpT2 = "";
                    String fcImpT3 = "";
                    String fcImpT4 = "";
                    String fcImpT5 = "";
                    String fcImpT6 = "";
                    String fcImpT7 = "";
                    String fcImpT8 = "";
                    //  Filas TZ: datos de lote
                    if (cursor.getString ( 2 ).trim ().equals ( "TZ" )) {
                        // Lot rows leave the first column blank at its full width so the lot text
                        // lines up under the second column.
                        if (piWLIN[0] != 0) {
                            fcImpT1 = MdShared.Repite ( " ", piWLIN[0] );
                        }
                        if (piWLIN[1] != 0) {
                            fcImpT1 = fcImpT1 + " ";
                        }
                        // Optional parts are appended only when non-empty. For example, lot A1
                        // with expiry 0125 gives "LOTE:A1 Cad:0125" before being cut or padded to
                        // piWLIN[2].
                        fcImpT2 = strLoT + cursor.getString ( 3 ).trim();
                        if (!cursor.getString ( 4 ).trim ().equals ( "" )) {
                            fcImpT2 = fcImpT2 + strCAD + cursor.getString ( 4 ).trim();
                        }
                        if (!cursor.getString ( 5 ).trim ().equals ( "" )) {
                            fcImpT2 = fcImpT2 + strCONSU + cursor.getString ( 5 ).trim();
                        }
                        if (!cursor.getString ( 10 ).trim ().equals ( "" )) {
                            fcImpT2 = fcImpT2 + strEnv + cursor.getString ( 10 ).trim();
                        }
                        if (!cursor.getString ( 11 ).trim ().equals ( "" )) {
                            fcImpT2 = fcImpT2 + strFab + cursor.getString ( 11 ).trim();
                        }
                        if (fcImpT2.length () > piWLIN[2]) {
                            fcImpT2 = fcImpT2.substring ( 0, piWLIN[2] );
                        }
                        else {
                            fcImpT2 = MdShared.RPAD ( fcImpT2, piWLIN[2] );
                        }
                        if (piWLIN[3] != 0) {
                            fcImpT2 = fcImpT2 + " ";
                        }
                    }
                    else {

                        if (piWLIN[0] != 0) {
                            fcImpT1 = cursor.getString ( 4 ).trim ();
                            if (fcImpT1.length () > piWLIN[0]) {
                                fcImpT1 = fcImpT1.substring ( 0, piWLIN[0] );
                            }
                            else {
                                fcImpT1 = MdShared.RPAD ( fcImpT1, piWLIN[0] );
                            }
                        }
                        if (piWLIN[1] != 0) {
                            fcImpT1 = fcImpT1 + " ";
                        }
                        // The description column is filled only for non-lot rows. Lot rows use
                        // that slot for the lot text.
                        if (pcIDes.trim ().equals ( "1" )) {
                            fcImpT2 = cursor.getString ( 5 ).trim();
                            if (fcImpT2.length ()>piWLIN[2]) {
                                fcImpT2=fcImpT2.substring(0, piWLIN[2]);
                            }
                            else {
                                fcImpT2 = MdShared.RPAD ( fcImpT2, piWLIN[2] );
                            }
                            if (piWLIN[3] != 0) {
                                fcImpT2 = fcImpT2 + " ";
                            }
                        }
                    }

                    // Numeric-style columns are left-padded so they align on the right. Lot rows
                    // also pass through these blocks with the same column indexes.
                    if (pcIExi.trim ().equals ( "1" )) {
                        fcImpT3 = cursor.getString ( 6 ).trim ();
                        if (fcImpT3.length ()>piWLIN[4]) {
                            fcImpT3 = fcImpT3.substring ( 0, piWLIN[4] );
                        }
                        else {
                            fcImpT3 = MdShared.LPAD ( fcImpT3, piWLIN[4]);
                        }
                        if (piWLIN[5] != 0) {
                            fcImpT3 = fcImpT3 + " ";
                        }
                    }
                    if (pcIAgr.trim ().equals ( "1" )) {
                        fcImpT4 = cursor.getString ( 8 ).trim();
                        if (fcImpT4.length ()>piWLIN[6]) {
                            fcImpT4 = fcImpT4.substring ( 0, piWLIN[6] );
                        }
                        else {
                            fcImpT4 = MdShared.LPAD ( fcImpT4, piWLIN[6] );
                        }
                        if (piWLIN[7] != 0) {
                            fcImpT4 = fcImpT4 + " ";
                        }
                    }
                    if (pcIRes.trim ().equals ( "1" )) {
                        fcImpT5 = cursor.getString ( 9 ).trim ();
                        if (fcImpT5.length ()>piWLIN[8]) {
                            fcImpT5 = fcImpT5.substring ( 0, piWLIN[8] );
                        }
                        else {
                            fcImpT5 = MdShared.LPAD ( fcImpT5, piWLIN[8] );
                        }
                        if (piWLIN[9] != 0) {
                            fcImpT5 = fcImpT5 + " ";
                        }
                    }
                    if (pcITar.trim ().equals ( "1" )) {
                        fcImpT6 = cursor.getString ( 10 ).trim();
                        if (fcImpT6.length ()>piWLIN[10]) {
                            fcImpT6 = fcImpT6.substring ( 0, piWLIN[10] );
                        }
                        else {
                            fcImpT6 = MdShared.LPAD ( fcImpT6, piWLIN[10] );
                        }
                        if (piWLIN[11] != 0) {
                            fcImpT6 = fcImpT6 + " ";
                        }
                    }
                    if (pcIImp.trim ().equals ( "1" )) {
                        fcImpT7 = cursor.getString ( 11 ).trim();
                        if (fcImpT7.length () > piWLIN[12]) {
                            fcImpT7 = fcImpT7.substring ( 0, piWLIN[12] );
                        }
                        else {
                            fcImpT7 = MdShared.LPAD ( fcImpT7, piWLIN[12] );
                        }
                        if (piWLIN[13] != 0) {
                            fcImpT7 = fcImpT7 + " ";
                        }
                    }
                    if (pcIUnd.trim ().equals ( "1" )) {
                        fcImpT8 = cursor.getString ( 7 ).trim ();
                        if (fcImpT8.length ()>piWLIN[14]) {
                            fcImpT8 = fcImpT8.substring ( 0, piWLIN[14] );
                        }
                        else {
                            fcImpT8 = MdShared.LPAD ( fcImpT8, piWLIN[14] );
                        }
                        if (piWLIN[15] != 0) {
                            fcImpT8 = fcImpT8 + " ";
                        }
                    }

                    fcImpTipO = pcAdemas + fcImpT1 + fcImpT2 + fcImpT3 +
                            fcImpT4 + fcImpT5 + fcImpT6 + fcImpT7 + fcImpT8;

                    // A 45-character line keeps its first 40 characters, and a 30-character line
                    // is right-padded to 40.
                    if ( fcImpTipO.length ()>40 ) {
                        fcImpTipO = fcImpTipO.substring ( 0, 40 );
                    }
                    else {
                        fcImpTipO = MdShared.RPAD ( fcImpTipO, 40 );
                    }

                    // The font is set before each addText because it applies to the text that
                    // follows. Lot rows use FONT_E and the rest use FONT_B.
                    try{
                        if (cursor.getString(2).trim().equals("TZ")) {
                            mPrinter.addTextFont ( Printer.FONT_E );
                        }
                        else {
                            mPrinter.addTextFont ( Printer.FONT_B );
                        }
                        textData.append ( fcImpTipO + "\n" );
                        // Remembers the number of the last line sent, which the reconnect search
                        // below counts back from.
                        fiImpLinAnt = cursor.getInt ( 1 );
                        pcAdemas="";
                        mPrinter.addText ( textData.toString () );
                        textData.delete ( 0, textData.length () );
                    }
                    catch(Exception loErr){
                        //  Si falla el envio se reconecta y se busca la fila tres lineas antes
                        pcAdemas="Reconnect";
                        mmSocket.connect ();
                        cursor.close ();
                        cursor = db.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "
                                + "FROM TmpImp "
                                + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
                                + "ORDER BY fcImpTip, fiImpLin", null);
                        if ( cursor.moveToFirst () ) {
                            do {
                                // bImpri becomes true only if some row numbered three below the
                                // last sent line exists.
                                if (cursor.getInt(1)==fiImpLinAnt-3){
                                    bImpri=true;
                                }
                            }while (cursor.moveToNext());
                        }
                    }
                    
                    // When bImpri is set, the current row is left out of both the line count and
                    // the total.
                    if ( !bImpri ) {
                        fiImpLin++;
                        fdAcum = fdAcum + cursor.getFloat ( 12 );
                        if (piRetardoBTli != 0) {
                            Retardo ( piRetardoBTli );
                        }
                    }
                    bImpri = false;
                }
                while ( cursor.moveToNext () );
            }
            cursor.close();
            // The total line is queued only when the accumulated fdImpo is nonzero. It is
            // left-padded to 47 plus a space, so it is 48 characters wide.
            if ( fdAcum != 0 ) {
                String lcDescri = " TOTAL INVENTARIO " + fFormataImp ( fdAcum, piUSUImp, 2 );
                lcDescri = MdShared.LPAD ( lcDescri, 47 ) + " ";
                textData.append ( lcDescri + "\n" );
                fiImpLin = fiImpLin + 1;
                mPrinter.addText ( textData.toString () );
                textData.delete ( 0, textData.length () );
            }
            mPrinter.addCut ( Printer.CUT_FEED );
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    /**
     * Connects, then sends everything queued by createReceiptData. On failure the buffer is
     * cleared so the next attempt starts empty.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            // Disconnect errors are ignored here because false is returned either way.
            mPrinter.clearCommandBuffer();
            try {
                mPrinter.disconnect ();
            } catch (Exception localE) {
            }
            return false;
        }

        return true;
    }

    /**
     * Returns false instead of throwing, both when mPrinter is null and when connect fails for
     * pcDirEpson.
     */
    private boolean connectPrinter() {
        boolean retVal = true;

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            retVal = false;

        }
        return retVal;
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    /**
     * Retries the disconnect while the printer is still busy, then clears the buffer and calls
     * Salida. Salida runs even when the disconnect ended in an error.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        while (true) {
            try {
                mPrinter.disconnect();
                break;
            } catch (final Exception e) {
                if (e instanceof Epos2Exception) {
                    //Note: If printer is processing such as printing and so on, the disconnect API returns ERR_PROCESSING.
                    if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            // Waits 500 ms between attempts, so this loop must not run on the UI
                            // thread.
                            Thread.sleep(500);
                        }
                        catch (Exception localE) {
                        }
                        continue;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                    break;
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                    break;
                }
            }
        }
        mPrinter.clearCommandBuffer();
        Salida();
    }


    /**
     * Called when a print job finishes. The disconnect runs on a new thread because
     * disconnectPrinter can sleep in its retry loop.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        disconnectPrinter();
                    }
                });

                t.start();
            }
        });
    }
}
