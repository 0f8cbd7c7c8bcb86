/*
 * Rebuilds the stock tables from existing stock data and the recorded movements. When the screen
 * opens, it copies ALMACENII, and ALMACENIITRZ when traceability is on, into the working tables
 * AlmaWW and AlmaWWTRZ. The Regenerar button then starts RegeneraALM. Off the UI thread, that task
 * applies transfer lines, then regularization lines, then document lines to the working rows.
 * Afterwards AltualizaReal replaces Almacen and AlmacenTRZ with the working contents. The steps
 * share the open db, the success flag plContinua, the error fields, the counters, pcTipoTRZ and
 * piDeciCan. Any failing step empties the working tables with BorraCopia and reports through
 * Aviso, whose only button closes the activity.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Recarga un nuevo almacén a partir de unos números ya existentes y la tabla de almacén.
 * Se copian los datos del almacén en otros nuevos llamados WW. Una vez que se procesa el almacén
 * se actualiza.
 *
 */
public class FrmRegenera extends Activity {

    /**
     * Progress dialog that onPreExecute shows on the UI thread and onPostExecute dismisses before
     * any summary or error dialog appears.
     */
    private ProgressDialog progress2;
    private Button btnRegenerar,btnSalir;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private GestorGeneral gestorGEN;

    /**
     * Stays empty unless a step fails; onPostExecute only copies the working tables into the real
     * ones while it is still blank.
     */
    private String pcError = "";
    private String pcErrorMsj = "";
    /**
     * Counters filled by the background task and shown in the final summary. piTraspasos and
     * piRegula count every line read, including '***' lines; piDocumentos counts only the
     * documents actually applied.
     */
    private int piTraspasos = 0, piRegula = 0, piDocumentos = 0;

    /**
     * Shared success flag. Each step sets it true on entry and false in its catch block, and it
     * gates the button, each later phase of the task and the final copy.
     */
    private boolean plContinua = false;
    /**
     * Number of decimals used when quantities are written back as text; unit fields are always
     * written with 0 decimals.
     */
    private int piDeciCan ;
    /**
     * Single character taken from the general settings. The value "0" turns off every branch that
     * reads or writes the trace (TRZ) tables.
     */
    private String pcTipoTRZ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_regenera);

        progress2 = new ProgressDialog(this);
        btnRegenerar = (Button)findViewById(R.id.btnregenerar);
        btnSalir = (Button)findViewById(R.id.btnSalir);


        // Everything below depends on db; if opening fails, only the warning is shown and
        // plContinua stays false, so Regenerar does nothing.
        if (AbrirBD()) {

            CargarGestores();

            if (CargarGenerales()) {
                // substring(12, 13) takes exactly one character, at index 12, so getFun() must
                // return at least 13 characters or this line throws.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                piDeciCan = oGeneral.getDeciCan();

                // The working copies must be ready before the button can start the task;
                // plContinua becomes true only if the copy succeeded.
                if(leemosCopias()){
                    plContinua = true;
                }
            }

            else{
                Aviso("", "Error cargando generales");
            }
        }

        else{
            Aviso("", "No existe BD");
        }
        // Listeners are registered even after a failure, so Salir still closes the screen while
        // Regenerar ignores clicks.
        Eventos();
    }

    private  void Eventos (){

        btnRegenerar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {

                if (plContinua){
                    // Hiding the button before starting prevents a second task from running on the
                    // same working tables.
                    btnRegenerar.setVisibility(View.GONE);
                    new RegeneraALM().execute();
                }
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Prepares the working tables. Deleting before inserting keeps rows from doubling when the
     * screen is opened again, and the trace copy runs only when pcTipoTRZ is not "0". Returns the
     * resulting plContinua.
     */
    private boolean leemosCopias(){

        plContinua = true;

        try{

            //Se borran los datos de las tablas WW
            db.execSQL("DELETE FROM AlmaWW");
            db.execSQL("DELETE FROM AlmaWWTRZ");

            //Se copia la tabla ALMACENII a la tabla AlmaWW
            db.execSQL("INSERT into  ALMAWW (fiWW_Ind, fcWWCod ,fiWWPres ,fcWWDOS ,fdWWCan , fdWWUni) SELECT fiAlmII_Ind, fcAlmIICod, fiAlmIIPres, fcAlmIIDOS, fdAlmIICan, fdAlmIIUni FROM ALMACENII  ");

            // Si se trabaja con trazabilidad
            if (!pcTipoTRZ.equals("0")) {
                db.execSQL("INSERT into ALMAWWTRZ (fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta )" +
                        " SELECT fiTRZII_Ind, fcTRZIICodigo, fiTrzIIPres, fcTRZIILote, fcTRZIIFecCad, fcTRZIIFecCon, fcTRZIIFecEnv, fcTRZIIFecFab, fcTRZIIOtros, fdTRZIIUnd, fdTRZIISinMulti, fdTRZIICanti, fcTRZIILoteInt, fcTRZIIFecAlta FROM ALMACENIITRZ ");
            }

            plContinua = true;
        }

        catch(Exception e){

            // On any SQL failure the half-filled working tables are emptied and the error dialog
            // is shown, which ends the screen when accepted.
            BorraCopia();
            plContinua = false;
            pcError = "Error leemosCopias()";
            pcErrorMsj = e.getMessage();
            Aviso(pcError, pcErrorMsj);
        }

        return plContinua;
    }

    /**
     * Applies one document, identified by the key fields of its PedidosCab header, to AlmaWW. It
     * handles article lines from PedidosLin, then container lines from EnvaseLin. A cTip of "V"
     * subtracts and any other value adds. For example, a stored quantity of 10 with a line of 3
     * becomes 7 for "V" and 13 otherwise.
     */
    private void Documentos(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cDos, String cDoc, String cTip){

        Cursor crPedLin = null,crWW = null, crEnv = null;
        String cQuery = "", cArticulo = "";
        int iPres = 0, iUnd = 0;
        float dCan = 0, dCanActu = 0;
        int iOfeTip = 0, iPrETipo = 0, iSubLinea = 0;
        String cRecupe = "";
        plContinua = true;

        try {

            // iEje is padded to 4 digits and iTer to 2; since these are unquoted numeric literals,
            // SQLite reads 0007 as 7. dNum is formatted with piDeciCan decimals in this query.
            cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin " +
                    "WHERE PedidosLin.fcPed = '" + cPed + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", iEje) + " AND PedidosLin.fcSer = '" + cSer + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", iCen) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", iTer) + " AND PedidosLin.fdNum = " + MdShared.floatToString(dNum, piDeciCan);
            crPedLin = db.rawQuery(cQuery, null);

            //Si hay lineas
            if (crPedLin.moveToFirst()) {

                // realizamos una iteración por las líneas del documento
                do {

                    cArticulo = crPedLin.getString(0);
                    // no se regeneran los artículos ***
                    if (!(cArticulo.trim().equals("***"))) {

                        iPres = crPedLin.getInt(1);
                        dCan = crPedLin.getFloat(2);
                        iUnd = crPedLin.getInt(3);
                        cRecupe = crPedLin.getString(4);
                        iOfeTip = crPedLin.getInt(5);
                        iPrETipo = crPedLin.getInt(6);
                        iSubLinea = crPedLin.getInt(7);
                        boolean lOk = true;
                        if (iSubLinea != 0) {

                            lOk = (iOfeTip == 3 || iOfeTip == 7) || (iPrETipo == 3 || iPrETipo == 7 || iPrETipo==12);
                        }
                        if (lOk) {
                            // Only lines whose fcRecu is "R" affect stock; others are read and
                            // ignored.
                            if (cRecupe.equals("R")) {

                                // Rows are matched on article, presentation padded to 3 digits,
                                // and the document's fcDos. A line with no matching AlmaWW row
                                // changes nothing, and no row is created for it.
                                cQuery = "SELECT fdWWCan, fdWWUni FROM AlmaWW " +
                                        " WHERE AlmaWW.fcWWCod = '" + cArticulo + "' AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " AND AlmaWW.fcWWDOS = '" + cDos + "'";
                                crWW = db.rawQuery(cQuery, null);

                                if (crWW.moveToFirst()) {
                                    do {
                                        // se actualiza la tabla almacén
                                        float dUndActu = crWW.getFloat(1);
                                        dCanActu = crWW.getFloat(0);

                                        if (cTip.equals("V")) {

                                            dUndActu = dUndActu - iUnd;
                                            dCanActu = dCanActu - dCan;
                                        } else {

                                            dUndActu = dUndActu + iUnd;
                                            dCanActu = dCanActu + dCan;
                                        }

                                        // Amounts are written as quoted text: units with 0
                                        // decimals and quantity with piDeciCan decimals. The WHERE
                                        // uses the same key as the read, so every row sharing that
                                        // key receives the value computed from the current cursor
                                        // row.
                                        cQuery = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUndActu, 0) + "' , fdWWCan = '" + MdShared.floatToString(dCanActu, piDeciCan) + "' " +
                                                "WHERE fcWWCod = '" + cArticulo + "' AND fiWWPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " AND fcWWDOS = '" + cDos + "'";
                                        db.execSQL(cQuery);

                                    } while (crWW.moveToNext());
                                }

                                crWW.close();
                            }
                        }
                    }
                } while (crPedLin.moveToNext());
            }

            // Closed before the container query reuses cQuery and crWW.
            crPedLin.close();

            // lineas de envase
            cQuery = "SELECT fcLevArt, fiLevPres, fdLevDepo, fdLevVenta FROM EnvaseLin " +
                    "WHERE EnvaseLin.fcLevPedido = '" + cPed + "' AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",iEje) + " AND EnvaseLin.fcLevSerie = '" + cSer + "' AND " +
                    "EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(),"%d",iCen) + " AND EnvaseLin.fiLevTermi = " + String.format(Locale.getDefault(),"%02d",iTer) + " AND EnvaseLin.fdLevNumero = " + MdShared.floatToString(dNum, 0);
            // For each envase line the stored fdWWCan moves by fdLevDepo and then by fdLevVenta,
            // with the same sign rule as the article lines; units are left as they are.
            crEnv = db.rawQuery(cQuery, null);

            if (crEnv.moveToFirst()) {

                do {
                    cArticulo = crEnv.getString(0);
                    iPres = crEnv.getInt(1);
                    float dCanDEP = crEnv.getFloat(2);
                    float dCanVTA = crEnv.getFloat(3);

                    cQuery = "SELECT fdWWCan, fdWWUni FROM AlmaWW " +
                            " WHERE AlmaWW.fcWWCod = '" + cArticulo + "' AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " AND AlmaWW.fcWWDOS = '" + cDos + "'";
                    crWW = db.rawQuery(cQuery, null);

                    if (crWW.moveToFirst()) {
                        do {
                            // se actualiza la tabla almacén
                            float dUndActu = crWW.getFloat(1);
                            dCanActu = crWW.getFloat(0);
                            // Worked example: stored 10, deposit 2, sale 3, cTip "V". This block
                            // writes 8, then the update below writes 5. With deposit 0, only the
                            // lower update runs and writes 7.
                            if (dCanDEP != 0) {

                                if(cTip.trim().equals("V")){
                                    dCanActu = dCanActu - dCanDEP;
                                }
                                else{

                                    dCanActu = dCanActu + dCanDEP;
                                }
                                cQuery = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUndActu, 0) + "' ," +
                                        "fdWWCan = '" + MdShared.floatToString(dCanActu, piDeciCan) + "' " +
                                        "WHERE AlmaWW.fcWWCod = '" + cArticulo + "' AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " AND AlmaWW.fcWWDOS = '" + cDos + "'";
                                db.execSQL(cQuery);
                            }

                            if (dCanVTA != 0) {

                                if(cTip.trim().equals("V")){
                                    dCanActu = dCanActu - dCanVTA;
                                }
                                else{

                                    dCanActu = dCanActu + dCanVTA;
                                }
                            }

                            // Runs for every matched row even when both amounts are zero, in which
                            // case it rewrites the values it just read.
                            cQuery = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUndActu, 0) + "' ," +
                                    "fdWWCan = '" + MdShared.floatToString(dCanActu, piDeciCan) + "' " +
                                    "WHERE AlmaWW.fcWWCod = '" + cArticulo + "' AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(), "%03d", iPres) + " AND AlmaWW.fcWWDOS = '" + cDos + "'";
                            db.execSQL(cQuery);

                        } while (crWW.moveToNext());
                    }
                    crWW.close();

                } while (crEnv.moveToNext());
            }
            crEnv.close();
        }

        catch(Exception e){

            // A failure here clears both working tables and sets plContinua false; the error
            // dialog is posted from whatever thread is running.
            BorraCopia();
            plContinua = false;
            pcError = "Error Documentos()";
            pcErrorMsj = e.getMessage();
            Aviso(pcError, pcErrorMsj);
        }
    }

    /**
     * Applies one document's trace lines to AlmaWWTRZ, only for documents whose fcDos trims to
     * "0". It reads each PedLinTRZ row, finds its article, presentation and fcRecu through the
     * matching PedidosLin line and sub-line, and then creates or adjusts the lot row. It returns
     * plContinua.
     */
    private boolean RegeneraTRZ(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cDos, String cDoc, String cTip){

        Cursor crArt = null, cr = null, crc = null, crQ3 = null;
        String cQuery = "", cArticulo = "", cLote = "";
        int iPres = 0, iLin = 0;
        float dUndActu = 0.00f, dCanActu = 0.00f, dUnd = 0.00f, dCan = 0.00f;
        String cRecupe = "";
        plContinua = true;

        try {

            // Solo para documentos con fcDos "0"
            if (cDos.trim().equals("0")) {

                // lineas de PEDLINTRZ asociadas al documento
                cQuery = "SELECT fiTRZLin, fiTRZSub, fdTRZCan, fdTRZUnd, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = '" + cPed + "' " +
                        "AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d", iEje) + " AND PedLinTRZ.fcTRZSerie = '" + cSer + "' AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d", iCen) + " AND" +
                        " PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(),"%02d", iTer) + " AND PedLinTRZ.fdTRZNumero = " + MdShared.floatToString(dNum, 0);
                cr = db.rawQuery(cQuery, null);

                if (cr.moveToFirst()) {
                    do {
                        iLin = cr.getInt(0);
                        int iSubLin = cr.getInt(1);
                        dCan = cr.getFloat(2);
                        dUnd = cr.getFloat(3);
                        cLote = cr.getString(4);

                        // obtenemos el número de artículo de la línea de pedidoTRZ
                        cQuery = "SELECT fcArticulo, fiPress, fcRecu  FROM PedidosLin WHERE PedidosLin.fcPed = '" + cPed + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", iEje) + " AND PedidosLin.fcSer = '" + cSer + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", iCen) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", iTer) + " AND PedidosLin.fdNum = " + MdShared.floatToString(dNum, 0) + " AND PedidosLin.fiLinea = " + String.format(Locale.getDefault(),"%d", iLin) + " AND PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(),"%d", iSubLin);
                        crArt = db.rawQuery(cQuery, null);

                        if (crArt.moveToFirst()) {

                            cArticulo = crArt.getString(0);
                            iPres = crArt.getInt(1);
                            cRecupe = crArt.getString(2);
                        }

                        // si la línea hay que recuperarlo
                        if (cRecupe.trim().equals("R")) {

                            //  buscamos si lote ya existe en alamce de trazabilidad
                            int iReturn = 0;

                            // The lot is normalised with MdShared.LPAD to width 20 before
                            // searching and inserting, so both use the same stored form.
                            cLote = MdShared.LPAD(cLote, 20);

                            String cQ1 = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ WHERE fcWWTRZCodigo = '" + cArticulo + "' AND fiWWTrzPres = " + String.format(Locale.getDefault(),"%03d", iPres) +
                                    " AND fcWWTRZLote = '" + cLote + "'";
                            crc = db.rawQuery(cQ1, null);
                            if (crc.moveToFirst()) {
                                iReturn++;
                            }
                            // A missing lot is created starting from zero. For example, 4 units on
                            // a "V" document are inserted as -4, while any other type inserts +4.
                            // The dates come from PedLinTRZ columns 5 to 8, SinMulti is written as
                            // 0, and the other text fields are written as a single space.
                            if (iReturn == 0) {

                                // no existe el lote
                                // leemos información de unidades y cantidades de pedidoTRZ

                                dUndActu = 0;
                                dCanActu = 0;

                                if (cTip.trim().equals("V")) {

                                    dUndActu = dUndActu - dUnd;
                                    dCanActu = dCanActu - dCan;
                                } else {

                                    dUndActu = dUndActu + dUnd;
                                    dCanActu = dCanActu + dCan;
                                }

                                //se graba el registro en AlmaWWTRZ
                                String cQinsert = "INSERT INTO AlmaWWTRZ (fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) " +
                                        " VALUES ('" + cArticulo + "'," + String.format(Locale.getDefault(),"%03d", iPres) + ",'" + cLote + "','" + cr.getString(5) + "','" + cr.getString(6) + "','" + cr.getString(7) + "','" + cr.getString(8) + "',' ','" + MdShared.floatToString(dUndActu, 0) + "','" + MdShared.floatToString(0, 0) + "','" + MdShared.floatToString(dCanActu, piDeciCan) + "',' ',' ')";
                                db.execSQL(cQinsert);

                            } else {

                                // existe el lote
                                // se busca las unidades y cantidades del lote
                                String cQ3 = "SELECT fdWWTRZUnd, fdWWTRZCanti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + cArticulo + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + cLote + "'";
                                crQ3 = db.rawQuery(cQ3, null);

                                // If the lot vanished between the existence check and this read,
                                // the values left from the previous line would be used, so both
                                // reads must see the same rows.
                                if (crQ3.moveToFirst()) {
                                    dUndActu = crQ3.getFloat(0);
                                    dCanActu = crQ3.getFloat(1);
                                }
                                crQ3.close();

                                // Existing lot: 10 stored units plus 4 on a non-"V" document are
                                // written back as 14; on a "V" document they become 6.
                                if (cTip.trim().equals("V")) {

                                    dUndActu = dUndActu - dUnd;
                                    dCanActu = dCanActu - dCan;
                                } else {

                                    dUndActu = dUndActu + dUnd;
                                    dCanActu = dCanActu + dCan;
                                }
                                String cQ31 = "UPDATE AlmaWWTRZ SET fdWWTRZUnd = '" + MdShared.floatToString(dUndActu, 0) + "' , fdWWTRZCanti = '" + MdShared.floatToString(dCanActu, piDeciCan) + "' WHERE fcWWTRZCodigo = '" + cArticulo + "' AND fiWWTrzPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND  fcWWTRZLote = '" + cLote + "'";
                                db.execSQL(cQ31);
                            }
                        }

                    } while (cr.moveToNext());
                }
                // Closing happens only on the normal path; any exception jumps straight to the
                // catch.
                cr.close();
            }
        }

        catch(Exception e){

            BorraCopia();
            plContinua = false;
            pcError = "Error RegeneraTRZ";
            pcErrorMsj = e.getMessage();
            Aviso(pcError, pcErrorMsj);
        }

        return plContinua;
    }

    /**
     * Copies the working results into the real tables. The first try replaces Almacen with AlmaWW
     * and empties AlmaWW. The second try does the same for AlmacenTRZ and AlmaWWTRZ, but only if
     * the first succeeded and traceability is on.
     */
    private void AltualizaReal(){

        plContinua = true;

        try {


            // limpiamos el almacen
            db.execSQL("DELETE FROM ALMACEN");
            //Se actualiza la tabla Almacen con las tablas WW de datos de almacen
            db.execSQL("INSERT into Almacen (fiAlm_Ind , fcAlmCod ,fiAlmPres ,fcAlmDOS ,fdAlmCan , fdAlmUni) SELECT  fiWW_Ind, fcWWCod , fiWWPres, fcWWDOS, fdWWCan, fdWWUni FROM AlmaWW");

            //se borran los datos WW
            db.execSQL("DELETE FROM AlmaWW");
        }

        catch(Exception e){

            BorraCopia();
            plContinua = false;
            pcError = "Error ActualizaReal()";
            pcErrorMsj = e.getMessage();
            Aviso(pcError, pcErrorMsj);
        }

        try{

            // Si se trabaja con trazabilidad
            if (plContinua) {

                if (!pcTipoTRZ.trim().equals("0")) {

                    db.execSQL("DELETE FROM AlmacenTRZ");
                    //se actualiza la tabla AlmacenTRZ con los datos de AlmaWWTRZ
                    db.execSQL("INSERT into AlmacenTRZ (fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fcTRZOtros, fdTRZUnd, fdTRZSinMulti, fdTRZCanti,  fcTRZLoteInt, fcTRZFecAlta)" +
                            " SELECT  fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta FROM AlmaWWTRZ");
                    db.execSQL("DELETE FROM AlmaWWTRZ");
                }
            }

        }

        catch(Exception e){
            BorraCopia();
            plContinua = false;
            pcError = "Error Error ActualizaRealTrz()";
            pcErrorMsj = e.getMessage();
            Aviso(pcError, pcErrorMsj);
        }

    }

    /**
     * GestorBD supplies the writable database that every other method uses through db. A failure
     * is shown as a toast and returns false.
     */
    public boolean AbrirBD(){

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * If the constructor throws, gestorGEN stays null; the call in CargarGenerales then throws
     * inside its own try and returns false.
     */
    private void CargarGestores(){

        try {
            gestorGEN = new GestorGeneral(this.db);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the general settings that onCreate reads for pcTipoTRZ and piDeciCan; any exception is
     * shown as a toast and reported as false.
     */
    private boolean CargarGenerales() {

        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        }
        catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Can be called from any thread. Off the main looper it reposts itself with runOnUiThread and
     * returns at once, which lets the background task report errors. A blank title is replaced by
     * a fixed default title.
     */
    public void Aviso(final String cTitu, final String cMensaje) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Aviso(cTitu, cMensaje);
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(cTitu.trim().equals("")){
            builder.setTitle("Teradroid (Empresa Ejemplo)");
        }
        else{
            builder.setTitle(cTitu);
        }

        builder.setMessage(cMensaje);
        // The dialog cannot be dismissed by back or outside touches. Its only button calls
        // finish(), so every message, including the final summary, closes this screen.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Empties both working tables; every catch block in this class calls it.
     */
    private void BorraCopia(){

        db.execSQL("DELETE FROM AlmaWW");
        db.execSQL("DELETE FROM AlmaWWTRZ");
    }

    /**
     * Background rebuild. onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs three phases in order: transfers, regularizations, then documents. Each phase starts
     * only if the one before left plContinua true. Parameters and result are not used.
     */
    private class RegeneraALM extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute(){

            progress2.setTitle("Regenerando Almacen......");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {

            plContinua = true;

            Cursor crTral,crWWTRZ = null,crWW = null;
            String cQuery = "", cArticulo = "", cQuery2 = "", cQwwTrz = "";
            int iPres = 0, iLin = 0, iNumTraspa = 0, iTR = 0;
            float dUnd = 0, dCan = 0, dCanActu = 0, dUndActu = 0, dValor = 0;

            try{

                // Every transfer line is added to stock, with no sign check, and only to AlmaWW
                // rows whose fcWWDOS is '0'. For example, 10 stored plus 2 transferred is written
                // as 12.
                cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralNum, fiTralLin FROM TrasLin";

                crTral = db.rawQuery(cQuery, null);

                if (crTral.moveToFirst()) {

                    do{

                        //obtenemos el artículo
                        cArticulo = crTral.getString(0);

                        // no se regeneran los artículos '***'
                        if (!cArticulo.trim().equals("***")) {

                            iPres = crTral.getInt(1);
                            dCan = crTral.getFloat(2);
                            dUnd = crTral.getFloat(3);
                            iNumTraspa = crTral.getInt(4);
                            iLin = crTral.getInt(5);

                            cQuery = "SELECT fdWWCan, fdWWUni FROM AlmaWW " +
                                    "" + "WHERE AlmaWW.fcWWCod = '" + cArticulo + "' AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWW.fcWWDOS = '0'";
                            crWW = db.rawQuery(cQuery, null);

                            if (crWW.moveToFirst()) {

                                do{

                                    // se recupera la cantidad
                                    dCanActu = crWW.getFloat(0);
                                    // se actuliza la cantidad
                                    dUndActu = crWW.getFloat(1);
                                    dUndActu += dUnd;
                                    dCanActu += dCan;

                                    // se actualiza la cantidad y las unidades en AlmaWW
                                    String cQ31 = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUndActu, 0) + "' " +
                                            ",fdWWCan = '" + MdShared.floatToString(dCanActu, piDeciCan) + "'" +
                                            "WHERE AlmaWW.fcWWCod = '" + cArticulo + "' AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWW.fcWWDOS = '0'";
                                    db.execSQL(cQ31);

                                } while (crWW.moveToNext());
                            }
                            crWW.close();

                            // Trace lines for a transfer line are found by transfer number and
                            // line number, the values read from TrasLin above.
                            if (!pcTipoTRZ.equals("0")) {

                                //  buscadas las líneas de traspasos trz
                                cQuery2 = "SELECT fdTrzlCan, fdTrzlUnd, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab FROM TrasLinTRZ " +
                                        "WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(),"%d", iNumTraspa) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(),"%d", iLin);
                                crWWTRZ = db.rawQuery(cQuery2, null);

                                if (crWWTRZ.moveToFirst()){

                                    do{

                                        // From here dUndActu and dCanActu hold the trace line's
                                        // own amounts rather than stock values.
                                        dUndActu = crWWTRZ.getFloat(1);
                                        dCanActu = crWWTRZ.getFloat(0);
                                        String cLote = crWWTRZ.getString(2);

                                        // se busca el lote para actualizarlo o añadirlo
                                        iTR = 0;

                                        String cQ1 = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + cArticulo + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + cLote + "'";
                                        Cursor crc = db.rawQuery(cQ1, null);
                                        if (crc.moveToFirst()) {
                                            iTR++;
                                        }

                                        // A new lot stores the trace line's amounts directly;
                                        // fcWWTRZLoteInt is written as '0' here.
                                        if (iTR == 0) {

                                            cQwwTrz = "INSERT INTO AlmaWWTRZ (fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta)" +
                                                    " VALUES ('" + cArticulo + "'," + String.format(Locale.getDefault(),"%03d", iPres) + ",'" + cLote + "','" + crWWTRZ.getString(3) + "','" + crWWTRZ.getString(4) + "','" + crWWTRZ.getString(5) + "','" + crWWTRZ.getString(6) + "'" +
                                                    ",' ','" + MdShared.floatToString(dUndActu, 0) + "','" + MdShared.floatToString(0, 0) + "','" + MdShared.floatToString(dCanActu, piDeciCan) + "','0',' ')";
                                            db.execSQL(cQwwTrz);

                                        } else {

                                            // se recupera las unidades
                                            String cQ2 = "SELECT fdWWTRZUnd, fdWWTRZCanti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + cArticulo + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + cLote + "'";
                                            Cursor cr = db.rawQuery(cQ2, null);
                                            // The lot was just found by cQ1, so the cursor has a
                                            // row. The stored values are added, for example 5
                                            // stored units plus 3 gives 8.
                                            cr.moveToFirst();

                                            dValor = cr.getFloat(0);
                                            dUndActu += dValor;
                                            dValor = cr.getFloat(1);
                                            dCanActu += dValor;
                                            cr.close();

                                            // se actualiza
                                            String cQ3 = "UPDATE AlmaWWTRZ SET fdWWTRZUnd = '" + MdShared.floatToString(dUndActu, 0) + "' ," + "fdWWTRZCanti = '" + MdShared.floatToString(dCanActu, piDeciCan) + "'" + " WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + cArticulo + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + cLote + "'";
                                            db.execSQL(cQ3);
                                        }

                                    } while (crWWTRZ.moveToNext());
                                }
                                crWWTRZ.close();
                            }
                        }

                        // Counted for every TrasLin row, including skipped '***' rows.
                        piTraspasos += 1;

                    } while (crTral.moveToNext());
                }

                crTral.close();
            }

            catch(Exception e){
                BorraCopia();
                plContinua = false;
                pcError = "Error Regenerar Traspasos";
                pcErrorMsj = e.getMessage();
                Aviso(pcError, pcErrorMsj);
            }

            // Regularizaciones

             if (plContinua) {

                 Cursor crRegu;
                 int iNumRegu = 0;
                 String cSignoRegu = "";

                 // The regularization sign decides the direction: 'E' adds and any other value
                 // subtracts. For example, 10 stored with 4 regularized gives 14 for 'E' and 6
                 // otherwise.
                 cQuery = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguNum, fiReguLin, fcReguSigno FROM ReguLin";

                 try{

                     crRegu = db.rawQuery(cQuery, null);

                     if (crRegu.moveToFirst()){

                         do{

                             cArticulo = crRegu.getString(0);

                             if (!cArticulo.trim().equals("***")) {

                                 iPres = crRegu.getInt(1);
                                 dCan = crRegu.getFloat(2);
                                 dUnd = crRegu.getFloat(3);
                                 iNumRegu = crRegu.getInt(4);
                                 iLin = crRegu.getInt(5);
                                 cSignoRegu = crRegu.getString(6);

                                 // se buscan las líneas de almacén
                                 cQuery2 = "SELECT fdWWCan, fdWWUni FROM AlmaWW WHERE AlmaWW.fcWWCod = '" + cArticulo + "' AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWW.fcWWDOS = '0'";
                                 crWW = db.rawQuery(cQuery2, null);

                                 if (crWW.moveToFirst()) {

                                     do{

                                         // se recupera las cantidades
                                         dCanActu = crWW.getFloat(0);
                                         // se actualiza las cantidades
                                         dUndActu = crWW.getFloat(1);
                                         if (cSignoRegu.trim().equals("E")) {

                                             // se suma si signo es "E"
                                             dUndActu += dUnd;
                                             dCanActu += dCan;
                                         } else {

                                             // se restan en otro caso
                                             dUndActu -= dUnd;
                                             dCanActu -= dCan;
                                         }
                                         // actualizamos
                                         cQuery2 = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUndActu, 0) + "' " +
                                                 ",fdWWCan = '" + MdShared.floatToString(dCanActu, piDeciCan) + "'WHERE AlmaWW.fcWWCod = '" + cArticulo + "' AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWW.fcWWDOS = '0'";
                                         db.execSQL(cQuery2);

                                     } while (crWW.moveToNext());
                                 }
                                 crWW.close();

                                 // se buscan las líneas de regularizaciones de trazabilidad
                                 if (!pcTipoTRZ.equals("0")) {

                                     String cQ31 = "SELECT fdTrzuCan, fdTrzuUnd, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab FROM ReguLinTRZ " +
                                             "WHERE ReguLinTRZ.fiTrzuCod = " + String.format(Locale.getDefault(),"%d", iNumRegu) + " AND ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(),"%d", iLin);
                                     // crWW is reused for the trace lines of this regularization
                                     // line, matched by regularization number and line; it is
                                     // closed once the loop ends.
                                     crWW = db.rawQuery(cQ31, null);

                                     if (crWW.moveToFirst()){

                                         do{

                                             float dCantidad = 0.00f;
                                             float dUnidades = 0.00f;

                                             dUnidades = crWW.getFloat(1);
                                             dCantidad = crWW.getFloat(0);
                                             // si el signo no es E
                                             if (!cSignoRegu.trim().equals("E")) {

                                                 // cambiamos el signo
                                                 dUnidades = 0 - dUnidades;
                                                 dCantidad = 0 - dCantidad;
                                             }
                                             String cLote = crWW.getString(2);

                                             // Buscamos si ya está el lote en AlmaWWTRZ
                                             iTR = 0;

                                             String cQ1 = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + cArticulo + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + cLote + "'";
                                             Cursor crc = db.rawQuery(cQ1, null);

                                             if (crc.moveToFirst()) {
                                                 iTR++;
                                             }

                                             // si el lote no existe
                                             if (iTR == 0) {

                                                 // se crea el lote
                                                 cQwwTrz = "INSERT INTO AlmaWWTRZ (fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta)" + " VALUES ('" + cArticulo + "'," + String.format(Locale.getDefault(),"%03d", iPres) + ",'" + cLote + "','" + crWW.getString(3) + "','" + crWW.getString(4) + "','" + crWW.getString(5) + "','" + crWW.getString(6) + "',' ','" + MdShared.floatToString(dUnidades, 0) + "'" +
                                                         ",'" + MdShared.floatToString(0, 0) + "','" + MdShared.floatToString(dCantidad, piDeciCan) + "','0',' ')";
                                                 db.execSQL(cQwwTrz);
                                             } else {

                                                 // se busca la unidad y cantidadess del lote
                                                 String cQ2 = "SELECT fdWWTRZUnd, fdWWTRZCanti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + cArticulo + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + cLote + "'";
                                                 Cursor cr = db.rawQuery(cQ2, null);
                                                 // The lot was just confirmed by cQ1, so the first
                                                 // row holds its current amounts to combine with the
                                                 // signed line amounts.
                                                 cr.moveToFirst();

                                                 dValor = cr.getFloat(0);
                                                 dUnidades += dValor;
                                                 dValor = cr.getFloat(1);
                                                 dCantidad += dValor;
                                                 cr.close();

                                                 // actualizamos cantidades del lote
                                                 String cQ31WWTRZ = "UPDATE AlmaWWTRZ SET fdWWTRZUnd = '" + MdShared.floatToString(dUnidades, 0) + "' ," + "fdWWTRZCanti = '" + MdShared.floatToString(dCantidad, piDeciCan) + "'" + " WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + cArticulo + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + cLote + "'";
                                                 db.execSQL(cQ31WWTRZ);
                                             }
                                         } while (crWW.moveToNext());
                                     }
                                     crWW.close();
                                 }
                             }

                             // Counted for every ReguLin row, including skipped '***' rows.
                             piRegula += 1;

                         } while (crRegu.moveToNext());
                     }
                     crRegu.close();
                 }

                 catch(Exception e){

                     BorraCopia();
                     plContinua = false;
                     pcError = "Error Regenera Regularizaciones";
                     pcErrorMsj = e.getMessage();
                     Aviso(pcError, pcErrorMsj);
                 }
            }

             if (plContinua){
                  // Headers with an empty fcPedido are deleted before counting, so they neither
                  // count toward the limit nor get applied.
                  cQuery = "DELETE FROM PedidosCab WHERE PedidosCab.fcPedido = ''";

                 try{

                     db.execSQL(cQuery);

                     // Regeneramos los documentos que no estén en estado Pedido o Anulado

                     int iReturn = 0;

                     // se cuenta el número de documentos
                     cQuery = "SELECT COUNT(*) FROM PedidosCab";
                     // The count covers every remaining header, including those marked "Pedido" or
                     // "Anulado". With 99 or more headers the phase stops with a message,
                     // plContinua becomes false, and the real tables are not replaced.
                     iReturn = (int) DatabaseUtils.longForQuery(db,cQuery,null);

                     if (iReturn >= 99) {

                         pcError = "Error";
                         pcErrorMsj = "Exceso de documentos para regenerar";
                         Aviso(pcError, pcErrorMsj);
                         plContinua = false;

                     } else {

                         // From here iReturn counts the documents regenerated, each one once.
                         iReturn = 0;
                         cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ";
                         Cursor crPedCab = db.rawQuery(cQuery, null);

                         if (crPedCab.moveToFirst()) {

                             do {
                                 String cPed = "", cSer = "", cDos = "", cDoc = "", cTip = "";
                                 int iEje = 0, iCen = 0, iTer = 0;
                                 float dNum = 0;

                                 if (iReturn < 99) {

                                     // Column 7, fcDocDoc, holds the document kind. Headers marked
                                     // "Pedido" or "Anulado" are skipped; any other kind is
                                     // applied by Documentos and, when traceability is on, by
                                     // RegeneraTRZ.
                                     if (!crPedCab.getString(7).equals("Pedido") && !crPedCab.getString(7).equals("Anulado")) {

                                         cPed = crPedCab.getString(0);
                                         iEje = crPedCab.getInt(1);
                                         cSer = crPedCab.getString(2);
                                         iCen = crPedCab.getInt(3);
                                         iTer = crPedCab.getInt(4);
                                         dNum = crPedCab.getFloat(5);
                                         cDos = crPedCab.getString(6);
                                         cDoc = crPedCab.getString(7);
                                         cTip = crPedCab.getString(8);

                                         // Documentos catches its own exceptions, so this loop
                                         // moves on to the next header either way.
                                         Documentos(cPed, iEje, cSer, iCen, iTer, dNum, cDos, cDoc, cTip);

                                         if (!pcTipoTRZ.trim().equals("0")) {

                                             RegeneraTRZ(cPed, iEje, cSer, iCen, iTer, dNum, cDos, cDoc, cTip);
                                         }

                                         piDocumentos += 1;
                                     }
                                 }

                                 if (!crPedCab.getString(7).equals("Pedido") && !crPedCab.getString(7).equals("Anulado")) {

                                     iReturn++;
                                 }

                             } while (crPedCab.moveToNext());
                         }

                         crPedCab.close();
                     }

                 }
                 catch(Exception e){

                     BorraCopia();
                     plContinua = false;
                     pcError = "Error Regenera Documentos";
                     pcErrorMsj = e.getMessage();
                     Aviso(pcError, pcErrorMsj);
                 }
            }

            // The result is null; onPostExecute does not read it.
            return null;
        }
      
        @Override
        protected void onPostExecute(Integer result){

            // Dismissed first so the summary or error dialog is not hidden behind the progress
            // dialog.
            progress2.dismiss();

            // Nothing is shown here when plContinua is false, because the failing step has already
            // posted its own dialog.
            if (plContinua){
                // The working tables are copied to Almacen and AlmacenTRZ only when no step
                // recorded an error. AltualizaReal can itself set plContinua false, which the next
                // check reads.
                if (pcError.trim().equals("")){
                    //Se actualiza la tabla real de Almacen con los datos de la copia almacén y la copia almacenTRZ
                    AltualizaReal();

                    if (plContinua) {
                        // Lists the document count, adding transfers and regularizations only when
                        // non-zero. For example, 3 documents, 0 transfers and 2 regularizations
                        // give "Documentos: 3" and "Regularizaciones : 2" on separate lines.
                        String cMensaje = "Documentos: " + piDocumentos + "\n";
                        if (piTraspasos != 0) {
                            cMensaje = cMensaje + "Traspasos de Almacen: " + piTraspasos + "\n";
                        }
                        if (piRegula != 0) {
                            cMensaje = cMensaje + "Regularizaciones : " + piRegula + "\n";
                        }
                        Aviso("Regeneración finalizada", cMensaje);
                    }
                }
                else{
                    Aviso("Error", "No se puede regenerar almacen");
                }
            }
        }

    }

}
