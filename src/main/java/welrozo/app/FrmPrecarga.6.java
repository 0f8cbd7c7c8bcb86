package welrozo.app;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.adapters.ComboAdapter;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorTrasCAB;
import welrozo.bbdd.GestorTrasLIN;
import welrozo.beans.Agente;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoClaveActi;
import welrozo.uti.DialogoEAN;
import welrozo.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements  PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {
    private GestorAlmacen gestorALMA;
    private GestorAuditoria gestorAUDI;
    private GestorTrasCAB gestorTRASCAB;
    private GestorTrasLIN gestorTRASLIN;
    private SQLiteDatabase db;
    public DialogoClaveActi.ClaveListener myListener;
    private General oGeneral;
    private Agente oAgente;
    private Combo oCombo;
    ProgressDialog dialogCC;
    private int piMax;
    private int piAlmaActu;
    private int piDeciCan;
    private String pcPreparaLin;
    private int piParAlmacen;
    private boolean plHecho;
    private Integer piERROR_CODE = 0;
    DialogoClaveActi cdd;

    /*
     * Diálogo que se muestra al pulsar Actualizar.
     * Muestra spinner con los almacenes y los botones Generar, Aceptar y Cancelar.
     * Generar y Aceptar guardan el código del almacén seleccionado, cierran el diálogo
     * y lanzan la actualización si la precarga no está vacía.
     * El botón Cancelar solo cierra el diálogo.
     * */

    private Button btnOkDialogo;
    private Dialog customDialog = null;

    /**
     * Builds the non-cancelable warehouse dialog. The spinner is filled from NOMALMACENES in code
     * order.
     */
    public void DialogoActu(String cTitu, String cMensaje) {
        final Spinner spAlma;
        customDialog = new Dialog(FrmPrecarga.this.getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_actupre);

        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        spAlma = (Spinner)customDialog.findViewById(R.id.spAlma);
        int iPos = 0;
        int iPosSpinner = 0;

        try {
            ArrayList<Combo> arrAlma = new ArrayList<Combo>();
            String cQuery = "SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Preselects the warehouse equal to piParAlmacen. If none matches, the first
                    // item stays selected.
                    if (piParAlmacen == rdr1.getInt(0))
                        iPosSpinner = iPos;
                    // Codes are padded to three digits, so warehouse 7 is shown as "007".
                    // StringToInteger turns it back into 7 on selection.
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    oCombo = new Combo(cCod, rdr1.getString(1));
                    arrAlma.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(getActivity(), arrAlma);
            spAlma.setAdapter(adap);
            spAlma.setSelection(iPosSpinner);
        } catch (Exception e) {
        }

        btnOkDialogo = (Button)customDialog.findViewById(R.id.btnGenera);

        // Generar and Aceptar do the same work.
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                oCombo = (Combo)spAlma.getSelectedItem();
                piAlmaActu = StringToInteger(oCombo.getCod());
                // The dialog is closed and released before the update starts, so it cannot be
                // pressed twice.
                customDialog.dismiss();
                customDialog = null;
                // Code 0 is treated as an invalid warehouse.
                if (piAlmaActu == 0) {
                    DialogoAviso("", "Almacen erróneo", "", false);
                } else {
                    // The update is launched only when Precarga has at least one row with a
                    // quantity.
                    if (!(Vacia())) {
                        new PrssActu().execute();
                    } else {
                        DialogoAviso("", "Precarga Vacia", "", false);
                    }
                }
            }
        });

        Button cancelButton = (Button)customDialog.findViewById(R.id.btncancelar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                customDialog.dismiss();
                customDialog = null;
            }
        });

        Button aceptButton = (Button)customDialog.findViewById(R.id.btnaceptar);

        aceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                oCombo = (Combo)spAlma.getSelectedItem();
                piAlmaActu = StringToInteger(oCombo.getCod());
                customDialog.dismiss();
                customDialog = null;
                if (piAlmaActu == 0) {
                    DialogoAviso("", "Almacen erróneo", "", false);
                } else {
                    if (!(Vacia())) {
                        new PrssActu().execute();
                    } else {
                        DialogoAviso("", "Precarga Vacia", "", false);
                    }
                }
            }
        });
        customDialog.show();
    }


    /**
     * Sets piMax, which onPreExecute uses as the progress bar maximum.
     */
    private void NumeroLinPre() {
        piMax = 0;
        String cQuery = "SELECT fcPreTipArt FROM Precarga";
        Cursor rdr2 = db.rawQuery(cQuery, null);
        //Nos situamos en el primer registro.
        if (rdr2.moveToFirst()) {
            piMax++;
        }
        //Recorremos el cursor hasta que no haya más registros
        while (rdr2.moveToNext()) {
        }
        rdr2.close();
    }


    /**
     * Local time on a 24-hour clock, for example "14:05:09".
     */
    public static String getHoraActual() {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }


    /**
     * Returns true when no Precarga row has a nonzero fdPreCan. Rows with quantity 0 count as
     * empty.
     */
    private boolean Vacia() {
        boolean lRes = true;
        // Vemos si hay algún registro
        String cQuery = "SELECT * FROM Precarga WHERE fdPreCan <> 0";
        Cursor rdr = db.rawQuery(cQuery,null);
        //Nos situamos en el primer registro.
        if (rdr.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                lRes = false;
            } while (rdr.moveToNext());
        }
        rdr.close();
        return lRes;
    }


    /**
     * Shows the key dialog with myListener as callback. The background is made transparent with
     * ColorDrawable(0).
     */
    private void TestClave() {
        cdd = new DialogoClaveActi(getActivity(), myListener);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cdd.show();
    }


    private void LanzarEnvio() {
        Intent i = new Intent(getContext(), FrmCommPre.class);
        startActivity(i);
    }


    public interface PintarListener {
        void PintamosLinea(int iPosi, SQLiteDatabase db);
        void MoveraSRCD();
    }





    /**
     * Copies every Precarga row with a quantity into a new TrasCab/TrasLin transfer for warehouse
     * piAlmaActu and updates stock. Precarga is cleared on success.
     */
    private class PrssActu extends AsyncTask<String, Integer, Integer> {
        // Constructor
        public PrssActu() {
        }

        /**
         * Runs on the UI thread before doInBackground. It resets plHecho and the error code so an
         * earlier run does not leak into this one. dialogCC must already exist.
         */
        protected void onPreExecute() {
            plHecho = false;

            // Recupera el numero le líneas a pintar
            NumeroLinPre(); // Número de líneas a pintar
            dialogCC.setMessage("Actualizando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE=0;   // Todo ok
        }

        protected Integer doInBackground(String... cTexto) {
            try {

                int iRecarga = gestorTRASCAB.siguienteID();

                SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
                Date fecha = new Date();
                String cfecha = formateador.format(fecha);

                // The header is written first with the number from siguienteID. Every line below
                // links to it through fiTralNum and asks LineaNEXT(iRecarga) for its line number.
                // The date is dd/MM/yyyy and the hour is HH:mm:ss.
                String cQuery = "INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (" + String.format(Locale.getDefault(), "%d", iRecarga) + ",'" + cfecha + "'," + String.format(Locale.getDefault(), "%d", piAlmaActu) + "," + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + ",'" + getHoraActual() + "')";
                db.execSQL(cQuery);

                // Ahora el detalle
                // Preparo la transferencia
                cQuery = "SELECT * FROM Precarga WHERE fdPreCan <> 0 ORDER BY fiPre_Ind";
                Cursor rdr = db.rawQuery(cQuery, null);
                // Nos situamos en el primer registro.
                if (rdr.moveToFirst()) {
                    // Recorremos el cursor hasta que no haya más registros
                    do  {
                        // Grabo en TransLin
                        String cComm1 = "INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, fdTralTamU, fdTralTamC, fdTralMulti, fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, fdTralUnd, fdTralCANAlm, fdTralCANBas,"
                                // Seguimos
                                + "\tfdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, fcTralSiEnv, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralEnvAlmTar, fcTralEnvAlmTaV, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar, fcTralEnvBasTaV, fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, fdTralEnvLogTar, fcTralEnvLogTaV, fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan, fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan, fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, fcTralTipArt, fcTralPreparada )"
                                // Seguimos
                                + " VALUES (";
                        // Código
                        String cComm2 = "";
                        boolean lOK = true;
                        int iLineaLibre = gestorTRASLIN.LineaNEXT(iRecarga);
                        // LineaNEXT gives the next free line of transfer iRecarga, and the line
                        // number is written with "%03d", so 999 is the highest allowed. A row past
                        // that limit is not inserted, but the loop goes on and earlier lines stay
                        // written.
                        if (iLineaLibre > 999) {
                            Aviso("", "Máximo numero de lineas ya grabadas");
                            lOK = false;
                        }
                        if (lOK) {
                            // Precarga columns are read by position from "SELECT *", so the
                            // table's column order must match this list. Column 0 is not copied,
                            // because fiTral_Ind comes from siguienteID. Text values go in quotes,
                            // and numbers go through FloatToString with a fixed number of
                            // decimals.
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorTRASLIN.siguienteID()) + "," + String.format(Locale.getDefault(), "%d", iRecarga) + "," + String.format(Locale.getDefault(), "%03d", iLineaLibre) + ",'" + rdr.getString(1) + "'," + rdr.getInt(2) + ",'" + rdr.getString(3) + "'," + FloatToString(rdr.getFloat(4), 4) + "," + FloatToString(rdr.getFloat(5), 4) + "," + String.format(Locale.getDefault(), "%d", rdr.getInt(6)) + "," + FloatToString(rdr.getFloat(7), 6) + "," + FloatToString(rdr.getFloat(8), 6) + "," + FloatToString(rdr.getFloat(9), 2) + "," + FloatToString(rdr.getFloat(10), 0) + "," + FloatToString(rdr.getFloat(11), 0) + "," + FloatToString(rdr.getFloat(12), 0) + "," + FloatToString(rdr.getFloat(13), 0) + "," + FloatToString(rdr.getFloat(14), 2) + "," + FloatToString(rdr.getFloat(15), 0) + ",";
                            // Quantity columns use piDeciCan decimals, while weights and sizes
                            // keep their own fixed precision.
                            String cComm3 = FloatToString(rdr.getFloat(16), 2) + "," + FloatToString(rdr.getFloat(17), 2) + "," + FloatToString(rdr.getFloat(18), 2) + "," + FloatToString(rdr.getFloat(19), 2) + "," + FloatToString(rdr.getFloat(20), 2) + "," + FloatToString(rdr.getFloat(21), piDeciCan) + "," + FloatToString(rdr.getFloat(22), piDeciCan) + ",'" + rdr.getString(23) + "','" + rdr.getString(24) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(25)) + "," + FloatToString(rdr.getFloat(26), 2) + ",'" + rdr.getString(27) + "'," + FloatToString(rdr.getFloat(28), piDeciCan) + ",'" + rdr.getString(29) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(30)) + "," + FloatToString(rdr.getFloat(31), 2) + ",'" + rdr.getString(32) + "'," + FloatToString(rdr.getFloat(33), piDeciCan) + ",'";
                            String cComm4 = rdr.getString(34) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(35)) + "," + FloatToString(rdr.getFloat(36), 2) + ",'" + rdr.getString(37) + "'," + FloatToString(rdr.getFloat(38), piDeciCan) + ",'" + rdr.getString(39) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(40)) + "," + FloatToString(rdr.getFloat(41), 2) + ",'" + rdr.getString(42) + "'," + FloatToString(rdr.getFloat(43), piDeciCan) + ",'" + rdr.getString(44) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(45)) + "," + FloatToString(rdr.getFloat(46), 2) + ",'" + rdr.getString(47) + "'," + FloatToString(rdr.getFloat(48), piDeciCan) + ",'" + rdr.getString(49) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(50)) + "," + FloatToString(rdr.getFloat(51), 2) + ",'" + rdr.getString(52) + "'," + FloatToString(rdr.getFloat(53), piDeciCan) + ",'" + rdr.getString(54) + "','" + pcPreparaLin + "' )";
                            String cCommand = cComm1 + cComm2 + cComm3 + cComm4;
                            // Realizo el insert
                            db.execSQL(cCommand);

                            // Actualizo almacén de carga
                            gestorALMA.ActuAlmacen(rdr.getString(1), rdr.getInt(2), "0", 0, 0, "R", rdr.getFloat(21), rdr.getFloat(15), "V", "R", piDeciCan);

                            // Set only after at least one line was inserted. It decides whether
                            // the audit is written and whether Precarga is cleared.
                            plHecho = true;
                        }   // If OK

                    } while (rdr.moveToNext());
            }
            rdr.close();

            // Grabo auditoria de recarga
            if (plHecho) {
                // Audit is written only when at least one line was transferred, and its text
                // carries the transfer number.
                gestorAUDI.Graba(990, "", 0, iRecarga, 0, "", "", 0, 0, 0, oAgente.getCodigo(), 0, "Recarga " + String.format(Locale.getDefault(), "%d", iRecarga));
            }
        } catch (Exception e) {
            piERROR_CODE=1;
        }
        // The result is not used. Outcome is passed back through piERROR_CODE and plHecho.
        return null;
        }

        protected void onProgressUpdate(Integer... values) {
        // Establecemos el progreso en el diálogo
            int progress = values[0];
            dialogCC.setProgress(progress);
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialogCC.dismiss();
            // Only code 1 produces a message, and a non-empty message closes the activity.
            switch (piERROR_CODE) {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
            }
            // Borramos
            if (plHecho) {
                db.execSQL("DELETE FROM Precarga");
                DialogoAviso("", "Recarga actualizada", "", false);
            }
            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }
    }



    /**
     * Prepares the progress dialog for generating the precarga. It shares plHecho, piMax and
     * piERROR_CODE with PrssActu.
     */
    private class PrssAutoPatron extends AsyncTask<String, Integer, Integer> {
        int progress = 0;

        // Constructor
        public PrssAutoPatron() {
        }

        protected void onPreExecute() {
            plHecho = false;

            // Recupera el numero le líneas a pintar
            NumeroLinPat(); // Número de líneas a pintar
            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE=0;   // Todo ok
        }
    }
}
