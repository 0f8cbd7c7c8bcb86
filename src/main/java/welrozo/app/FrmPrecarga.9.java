package welrozo.app;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorPrecarga;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.PrecaDialogFragment;

/**
 * Fragment that generates the Precarga table from stock and articles in a background task, and
 * receives results from the barcode, EAN, key and preca dialogs.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, 
        DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {

    ProgressDialog dialogCC;
    private SQLiteDatabase db;
    
    private GestorPrecarga gestorPRE;

    private Articulo oArtEnv;

    private General  oGeneral;
    
    private float pdTamC, pdTamU ;

    private int piDeciCan ;
    private int piMax;

    /**
     * True once at least one Precarga row has been inserted in the current run.
     */
    private boolean plHecho;

    /**
     * Per-container working values for the row being built: tare, quantity and the tare text for
     * storage, base, logistic, commercial, consumption and weight units. Tare values persist
     * across rows.
     */
    float ldzzEnvAlmTar =0;
    float ldzzEnvBasTar =0;
    float ldzzEnvLogTar =0;
    float ldzzEnvComTar =0;
    float ldzzEnvCsmTar =0;
    float ldzzEnvPesTar =0;
    float ldzzEnvAlmCan =0;
    float ldzzEnvBasCan =0;
    float ldzzEnvLogCan =0;
    float ldzzEnvComCan =0;
    float ldzzEnvCsmCan =0;
    float ldzzEnvPesCan =0;
    String lczzEnvAlmTav ="0";
    String lczzEnvBasTav ="0";
    String lczzEnvLogTav ="0";
    String lczzEnvComTav ="0";
    String lczzEnvCsmTav ="0";
    String lczzEnvPesTav ="0";

    /**
     * 0 means no error and 1 means the precarga failed. It is reset in PrssAutoCero.onPreExecute
     * and read in onPostExecute.
     */
    private Integer piERROR_CODE=0;

    // Async task para autogenerar la precarga
    private class PrssAutoVentas extends AsyncTask<String, Integer, Integer> {

        /**
         * This task only updates and dismisses dialogCC. It never configures or shows it, so
         * dialogCC must already be prepared when it runs.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {

            dialogCC.setProgress(progress[0]);
            super.onProgressUpdate(progress);
        }

        /**
         * Same outcome handling as PrssAutoCero: error 1 closes the activity with a message, and
         * plHecho shows the success notice.
         */
        protected void onPostExecute(Integer result) {

            String cMensa = "";
            dialogCC.dismiss();

            switch(piERROR_CODE)
            {

                case 1:
                    cMensa="Error generando precarga";
                    break;
            }

            if ( plHecho )
                DialogoAviso( "", "Precarga generada", "", false );

            if ( ! cMensa.trim().equals("") )
                CerrarActivity( cMensa );

        }

    }

    /**
     * Rebuilds the Precarga table from scratch, one row per matching stock article, with its
     * sizes, container data and quantities set to zero.
     */
    private class PrssAutoCero extends AsyncTask<String, Integer, Integer> {

        int progress = 0;

        public PrssAutoCero() {
        }

        /**
         * Runs on the UI thread before the work. It resets the flags and sizes the bar with
         * NumeroArticulos, which must set piMax before setMax reads it.
         */
        protected void onPreExecute() {

            plHecho = false;

            NumeroArticulos();

            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(dialogCC.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE=0;

        }

        @Override
        protected Integer doInBackground(String... cTexto) {

            String sep=",";
            int iCan =0;
            String cComm1, cComm2, cComm3, cComm4, cComm;

            Cursor rdr1;
            String cQuery, cArti, cSiEnvase="0";
            int id, iPress, iMedida;

            try {

                //Borramos precarga
                db.execSQL("DELETE FROM Precarga" );

                // Only stock rows whose code and presentation both match an article and whose
                // fcAlmDOS is '0' are used. Column positions 0 to 32 in this select are read by
                // index below, so reordering it changes every getString/getInt/getFloat that
                // follows.
                cQuery= "SELECT Almacen.fcAlmCod, Almacen.fiAlmPres, Articulos.fcArtGesUnd, Articulos.fdArtPesAp ,Articulos.fdArtTol, " +
                        "Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, " +
                        "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, " +
                        "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fcArtELog, " +
                        "Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, " +
                        "Articulos.fcArtEPes, Articulos.fiArtPreEPes, " +
                        "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog, Articulos.fdArtCanECom, " +
                        "Articulos.fdArtCanECsm , Articulos.fdArtCanEPes " +
                        "FROM Almacen, Articulos " +
                        "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo " +
                        "AND Almacen.fiAlmPres = Articulos.fiArtPrese " +
                        "AND Almacen.fcAlmDOS = '0' " +
                        "ORDER BY Almacen.fcAlmCod ";

                rdr1 = db.rawQuery(cQuery,null);
                if (rdr1.moveToFirst()) {

                    // Recorrido articulos
                    do {

                        cArti = rdr1.getString(0);
                        iPress = rdr1.getInt(1);

                        // A non-numeric measure column falls back to measure 6.
                        if ( MdShared.isNumerico( rdr1.getString(5),0 ) )
                            iMedida = Integer.parseInt( rdr1.getString(5).trim() );
                        else
                            iMedida=6;

                        // Cleared for each article so the previous row's sizes cannot reach this
                        // insert unless fxTamC sets them again.
                        pdTamU=0;
                        pdTamC=0;

                        // Calcular tam U y C segun tipo art
                        fxTamC( rdr1.getString(6), rdr1.getFloat(7), rdr1.getFloat(8), rdr1.getFloat(9) );

                        // Si el articulo es envase
                        if ( rdr1.getString(6).trim().equals("4")) {
                            // Type "4" marks the article itself as a container.
                            cSiEnvase="1";
                        } else {
                            cSiEnvase="0";
                        }

                        // Si se averigua envases, funcion de envases
                        if ( !oGeneral.getEnvases().trim().equals("0")) {

                            // A container code that is empty or "-1" skips the lookup. The tare
                            // fields are assigned only when leeArtEnv succeeds and are never
                            // cleared per row, so otherwise they keep whatever they last held,
                            // which may come from an earlier article.
                            if ( ! rdr1.getString(15).trim().equals("") &&  ! rdr1.getString(15).trim().equals("-1") ) {

                                // The container's presentation is padded to three digits for the
                                // lookup, e.g. 7 becomes "007". The raw integer is written to the
                                // insert instead.
                                if ( leeArtEnv( rdr1.getString(15), String.format( Locale.getDefault(),"%03d", rdr1.getInt(16) )  ) ) {
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara() ;
                                }

                            }

                            if ( ! rdr1.getString(17).trim().equals("") &&  ! rdr1.getString(17).trim().equals("-1")  ) {

                                if ( leeArtEnv( rdr1.getString(17),  String.format( Locale.getDefault(),"%03d", rdr1.getInt(18) ) ) ){
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara() ;
                                }

                            }

                            if ( !rdr1.getString(19).trim().equals("") &&   ! rdr1.getString(19).trim().equals("-1") ) {

                                if ( leeArtEnv( rdr1.getString(19),  String.format( Locale.getDefault(),"%03d", rdr1.getInt(20) )  ) ) {
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara() ;
                                }

                            }

                            if ( !rdr1.getString(21).trim().equals("") &&  ! rdr1.getString(21).trim().equals("-1") ) {

                                if ( leeArtEnv( rdr1.getString(21),   String.format( Locale.getDefault(),"%03d", rdr1.getInt(22) ) ) ){
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara() ;
                                }
                            }


                            if ( !rdr1.getString(23).trim().equals("") &&  ! rdr1.getString(23).trim().equals("-1")  ) {

                                if (  leeArtEnv( rdr1.getString(23),  String.format( Locale.getDefault(),"%03d", rdr1.getInt(24) )  ) ){
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara() ;
                                }
                            }

                            if ( !rdr1.getString(25).trim().equals("") &&  ! rdr1.getString(25).trim().equals("-1") ) {

                                if ( leeArtEnv( rdr1.getString(25),  String.format( Locale.getDefault(),"%03d", rdr1.getInt(26) ) ) ) {
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara() ;
                                }
                            }
                        }

                        ldzzEnvAlmCan = rdr1.getFloat(27);
                        ldzzEnvBasCan = rdr1.getFloat(28);
                        ldzzEnvLogCan = rdr1.getFloat(29);
                        ldzzEnvComCan = rdr1.getFloat(30);
                        ldzzEnvCsmCan = rdr1.getFloat(31);
                        ldzzEnvPesCan = rdr1.getFloat(32);

                        // A container quantity of zero or less is stored as 1.
                        if (ldzzEnvAlmCan <= 0)
                            ldzzEnvAlmCan = 1;
                        if (ldzzEnvBasCan <= 0)
                            ldzzEnvBasCan = 1;
                        if (ldzzEnvLogCan <= 0)
                            ldzzEnvLogCan = 1;
                        if (ldzzEnvComCan <= 0)
                            ldzzEnvComCan = 1;
                        if (ldzzEnvCsmCan <= 0)
                            ldzzEnvCsmCan = 1;
                        if (ldzzEnvPesCan <= 0)
                            ldzzEnvPesCan = 1;

                        // Crear registro
                        id = gestorPRE.siguienteID();

                        // The column list is spread over cComm1 to cComm4 and must stay in the
                        // same order as the values built in cComm2 to cComm4.
                        cComm1="INSERT INTO Precarga (" +
                                "fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, " +
                                "fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, " +
                                "fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, fcPreSiEnv, " +
                                "fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, " +
                                "fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, " +
                                "fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, " +
                                "fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, " +
                                "fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, " +
                                "fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, " +
                                "fcPreTipArt, fdPreCanPat, fdPreExiCam" +
                                " ) VALUES (";

                        cComm2=  String.format( Locale.getDefault(),"%d",id) + ",'" +
                                cArti + "'," +
                                iPress + ",'" +
                                rdr1.getString(2) + "'," +
                                FloatToString(rdr1.getFloat(3),4) + sep +
                                FloatToString(rdr1.getFloat(4),4) + sep +
                                String.format( Locale.getDefault(),"%d",iMedida) + sep +
                                FloatToString(pdTamU,6) + sep +
                                FloatToString(pdTamC,6) + sep +
                                FloatToString(rdr1.getFloat(8),2) + sep +
                                FloatToString(rdr1.getFloat(10),0) + sep +
                                FloatToString(rdr1.getFloat(11),0) + sep +
                                FloatToString(rdr1.getFloat(12),0) + sep +
                                FloatToString(rdr1.getFloat(13),0) + sep +
                                FloatToString(rdr1.getFloat(14),2) + sep +
                                FloatToString(  0  ,0) + sep  ;


                        // The quantity columns start at zero. The two rounded with piDeciCan use
                        // the quantity decimals, the rest use 2.
                        cComm3= FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,piDeciCan) + sep +
                                FloatToString(  0  ,piDeciCan) + ",'" +
                                cSiEnvase + "','" +
                                rdr1.getString(15) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(16)) + sep +
                                FloatToString(ldzzEnvAlmTar,2) + ",'" +
                                lczzEnvAlmTav + "'," +
                                FloatToString(ldzzEnvAlmCan,piDeciCan) + ",'" +
                                rdr1.getString(17) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(18)) + sep +
                                FloatToString(ldzzEnvBasTar,2) + ",'" +
                                lczzEnvBasTav + "'," +
                                FloatToString(ldzzEnvBasCan,piDeciCan) + ",'"  ;


                        cComm4= rdr1.getString(19) + "'," +
                                String.format( Locale.getDefault(),"%d", rdr1.getInt(20)) + sep +
                                FloatToString(ldzzEnvLogTar,2) + ",'" +
                                lczzEnvLogTav + "'," +
                                FloatToString(ldzzEnvLogCan,piDeciCan) + ",'" +
                                rdr1.getString(21) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(22)) + sep +
                                FloatToString(ldzzEnvComTar,2) + ",'" +
                                lczzEnvComTav + "'," +
                                FloatToString(ldzzEnvComCan,piDeciCan) + ",'" +
                                rdr1.getString(23) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(24)) + sep +
                                FloatToString(ldzzEnvCsmTar,2) + ",'" +
                                lczzEnvCsmTav + "'," +
                                FloatToString(ldzzEnvCsmCan,piDeciCan) + ",'" +
                                rdr1.getString(25) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(26)) + sep +
                                FloatToString(ldzzEnvPesTar,2) + ",'" +
                                lczzEnvPesTav + "'," +
                                FloatToString(ldzzEnvPesCan,piDeciCan) + ",'" +
                                rdr1.getString(6) + "'," +
                                FloatToString( 0  , 2 ) + sep +
                                FloatToString( 0  , 2 ) +
                                ")" ;

                        cComm = cComm1 + cComm2 + cComm3 + cComm4;

                        db.execSQL( cComm );

                        // Progress counts inserted rows, against the maximum piMax set in
                        // onPreExecute.
                        iCan++;
                        progress=iCan;
                        publishProgress( progress );

                        // Set after the first successful insert, so an error after some rows
                        // leaves both plHecho true and piERROR_CODE 1.
                        plHecho=true;

                    } while (rdr1.moveToNext());

                }

                rdr1.close();

            } catch (Exception e) {

                piERROR_CODE = 1 ;

            }

            // The result is unused; onPostExecute reads piERROR_CODE and plHecho instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            dialogCC.setProgress(progress[0]);
            super.onProgressUpdate(progress);
        }

        /**
         * With no matching articles nothing is shown besides dismissing the dialog. With an error
         * after some inserts, the success notice is shown and then the activity is closed with the
         * error text.
         */
        protected void onPostExecute(Integer result) {

            String cMensa = "";
            dialogCC.dismiss();

            switch(piERROR_CODE)
            {

                case 1:
                    cMensa="Error generando precarga";
                    break;
            }

            if ( plHecho )
                DialogoAviso( "", "Precarga generada", "", false );

            if ( ! cMensa.trim().equals("") )
                CerrarActivity( cMensa );

        }



    }

}
